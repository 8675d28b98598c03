package com.sytalin.chart.core.api;

import com.sytalin.chart.core.iapi.FilteredChartDataMap;

/**
 * A QFilteredChartDataMap is an IChartDataMap that filters another IChartDataMap by using an
 * IChartOffsetFilter.
 */
public interface QFilteredChartDataMap extends IChartDataMap
{
	/**
	 * The QFilteredChartDataMap factory.
	 */
	public static final Factory cFactory = new Factory();
	
	/**
	 * Returns the number of items in the IChartDataMap.
	 * @return the number of items in the IChartDataMap.
	 */
	public int getSize();
	
	/**
	 * Clears the internal cache.  If the IChartOffsetFilter, or underlying IChartDataMap change,
	 * this should be called.
	 */
	public void clearCache();
	
	/**
	 * Returns a copy of this IChartDataMap.
	 * @return A copy of this IChartDataMap.
	 */
	public QFilteredChartDataMap copy();
	
	/**
	 * The QFilteredChartDataMap factory.
	 */
	public static class Factory 
	{
		/**
		 * Creates a new QFilteredChartDataMap.
		 * @param map The underlying IChartDataMap.
		 * @param filter The filter to apply.
		 * @return A new QFilteredChartDataMap.
		 */
		public QFilteredChartDataMap create(IChartDataMap map, IChartOffsetFilter filter)
		{
			// Each call returns a new instance. Maps built from the same arguments are separate
			// objects, each with its own cache to clear.
			return new FilteredChartDataMap(map, filter);
		}
	}
}
