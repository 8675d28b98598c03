package com.sytalin.aggregation.core.api;

import com.dornelix.general.data.core.api.DataType;

import java.util.List;

/**
 * A column of an aggregation table, with the quantizers that can group by it and the summarizers
 * that can sum it up.
 */
public interface IAggregationField extends IHasSource
{
	/**
	 * Receives the distinct values of a field, found on another thread.
	 */
	public static interface ValuesCallback
	{
		public void callBack( List<?> values );
	}

	public String getName();

	public String getLabel();

	public DataType getType();

	public IAggregationTable getTable();

	public IQuantizer.Factory<?> getDefaultQuantizer();

	public List<IQuantizer.Factory<?>> getAvailableQuantizers();

	/**
	 * @return the summarizer a field dropped as data starts with, or null when it cannot be summed up
	 */
	public ISummarizer.Factory<?> getDefaultSummarizer();

	public List<ISummarizer.Factory<?>> getAvailableSummarizers();

	/**
	 * Finds the distinct values of the field, sorted and no more than the preferences allow, on a
	 * thread of its own and hands them to the callback (null when they cannot be read).
	 */
	public void getEnumerableValues( ValuesCallback callback );
}
