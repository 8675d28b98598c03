/*
 * Holds a chart definition with two filtered data maps, one for series and one for points. It
 * resolves chart series indices to series formats by first mapping them to data offsets. refresh
 * clears both maps' caches, retain builds a context with copied maps, and setChartDefinition
 * stores a clone of the definition it is given.
 */
package com.sytalin.chart.ui.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.ui.api.QChartContext;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

/**
 * {@link QChartContext} implementation
 */
public class ChartContext implements QChartContext {
	private QChartDefinition chartDefinition;
	private QFilteredChartDataMap seriesMap;
	private QFilteredChartDataMap pointMap;
	
	public ChartContext (QChartDefinition def, QFilteredChartDataMap series, QFilteredChartDataMap points) {
		chartDefinition = def;
		seriesMap = series;
		pointMap = points;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.QChartContext#getSeriesFormat(int)
	 */
	@SuppressWarnings("unchecked")
	public <T extends ISeriesFormat> T getSeriesFormat (int index) {
		// The chart type is queried with the data offset taken from the series map, not with the
		// chart index the caller passed.
		index = seriesMap.mapChartIndexToDataOffset (index);
		return ObjectUtilities.cast (chartDefinition.getChartType().getSeriesFormat(index));
	}

	/**
	 * Inform the chart context that things may have changed, and should be reloaded if necessary
	 */
	public void refresh () {
		seriesMap.clearCache();
		pointMap.clearCache();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.QChartContext#getChartDefinition()
	 */
	public QChartDefinition getChartDefinition () {
		return chartDefinition;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.QChartContext#getSeriesFormatCount()
	 */
	public int getSeriesFormatCount () {
		// The series map counts data offsets, several per series, so dividing gives the series
		// count. Example: 6 offsets at 2 per series give 3, and integer division drops any
		// remainder.
		return seriesMap.getSize() / chartDefinition.getChartType().getOffsetsPerSeries();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.QChartContext#getChartType()
	 */
	public IChartType getChartType () {
		return chartDefinition.getChartType();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.QChartContext#getPointMap()
	 */
	public QFilteredChartDataMap getPointMap() {
		return pointMap;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.QChartContext#getSeriesMap()
	 */
	public QFilteredChartDataMap getSeriesMap() {
		return seriesMap;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.QChartContext#retain()
	 */
	public ChartContext retain () {
		// The definition object is shared with the new context, while both maps are replaced by
		// the results of copy().
		return new ChartContext (chartDefinition, seriesMap.copy(), pointMap.copy());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.QChartContext#setChartDefinition(com.sytalin.chart.core.api.QChartDefinition)
	 */
	public void setChartDefinition (final QChartDefinition definition) {
		// Stores the clone, so this context does not hold the caller's instance.
		chartDefinition = definition.clone();
	}
}
