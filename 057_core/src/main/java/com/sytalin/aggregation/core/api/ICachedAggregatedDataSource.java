package com.sytalin.aggregation.core.api;

/**
 * A source that keeps a copy of its data, read again by refresh.
 */
public interface ICachedAggregatedDataSource extends IAggregatedDataSource
{
	/**
	 * Reads the data again and tells the listeners, so the matrices built from it are updated.
	 */
	public void refresh();
}
