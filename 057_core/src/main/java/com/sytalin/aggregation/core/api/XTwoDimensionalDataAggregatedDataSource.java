package com.sytalin.aggregation.core.api;

import com.sytalin.aggregation.core.internal.TwoDimensionalAggregatedDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;

/**
 * The rows of a two-dimensional data source (a text file, a query, a drill-down ...) as one
 * aggregation table, kept in memory until refreshed. The table's row field is the row number.
 */
public interface XTwoDimensionalDataAggregatedDataSource extends ICachedAggregatedDataSource
{
	public static class Factory
	{
		public XTwoDimensionalDataAggregatedDataSource create( final ITwoDimensionalDataSource source )
		{
			return new TwoDimensionalAggregatedDataSource( source );
		}
	}

	public static final Factory cFactory = new Factory();

	public ITwoDimensionalDataSource getDataSource();

	/**
	 * Reads from another source from now on; the data is read again when next asked for.
	 */
	public void setDataSource( ITwoDimensionalDataSource source );
}
