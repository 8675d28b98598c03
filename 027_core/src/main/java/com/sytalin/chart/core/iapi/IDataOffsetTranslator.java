/*
 * Declares the conversion of series and point chart indices into data offsets. The nested default
 * implementation hands each conversion to mapChartIndexToDataOffset of its series map or its point
 * map.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.IChartDataMap;

/**
 * An object that translates series or point chart indices into the corresponding data offsets.
 */
public interface IDataOffsetTranslator
	{
	public int toSytalinSeriesOffset(int untranslatedSeries);
	public int toSytalinPointOffset(int untranslatedPoint);
	
	/**
	 * Keeps the two maps given at construction. Any handling of out-of-range indices is left to
	 * those maps.
	 */
	public static class DefaultTranslator implements IDataOffsetTranslator
		{
		private IChartDataMap seriesMap;
		private IChartDataMap pointMap;
		
		public DefaultTranslator(IChartDataMap seriesMap, IChartDataMap pointMap)
			{
			this.seriesMap = seriesMap;
			this.pointMap = pointMap;
			}
		
		public int toSytalinSeriesOffset(int untranslatedSeries)
			{
			return seriesMap.mapChartIndexToDataOffset(untranslatedSeries);
			}
		
		public int toSytalinPointOffset(int untranslatedPoint)
			{
			return pointMap.mapChartIndexToDataOffset(untranslatedPoint);
			}
		}
	}
