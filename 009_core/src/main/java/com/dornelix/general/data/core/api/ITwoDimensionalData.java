package com.dornelix.general.data.core.api;

/**
 * Represents the data of a data source, organized into rows of typed column values.
 */
public interface ITwoDimensionalData {
	
	/**
	 * Returns the number of fields in the data.
	 *
	 * @return	Number of fields in the data
	 */
	public int getColumnCount();

	/**
	 * The number of rows in the data.
	 *
	 * @return		The number of rows in the data
	 */
	public int getRowCount();
	
	/**
	 * Gets the column name corresponding to the index.
	 *
	 * @param	index		Index of the column to return
	 * @return	Name of the column as a string
	 */
	public String getColumnName(int index);
	
	/**
	 * Gets the type of the column.
	 *
	 * @param index  0-based column index to get the type of
	 * @return		The type of the column
	 */
	public DataType getType(int index);

	/**
	 * Resets to beginning of data.
	 */
	public void rewind();

	/**
	 * Fetches the next record's data. Returns true if the record exists, false otherwise.
	 *
	 * @return	true if we can read another record; otherwise false
	 */
	public boolean nextRecord();

	/**
	 * Returns the value of the column at the index in the current record.
	 *
	 * @return	Value
	 */
	public Object getColumn(int index);
	
	/**
	 * Disposes of any resources associated with this object.
	 */
	public void dispose();
}
