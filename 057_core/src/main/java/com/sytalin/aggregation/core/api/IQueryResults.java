package com.sytalin.aggregation.core.api;

/**
 * The rows of a query, read one after another.
 */
public interface IQueryResults<F extends ResultField>
{
	/**
	 * Moves to the next row.
	 *
	 * @return false past the last row
	 */
	public boolean nextRow();

	/**
	 * Goes back before the first row.
	 */
	public void rewind();

	/**
	 * @return the value of one of the queried fields in the current row
	 */
	public Object getValue( F field );

	public void dispose();
}
