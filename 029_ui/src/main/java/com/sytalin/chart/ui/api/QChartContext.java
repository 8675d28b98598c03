/*
 * Declares the bundle a renderer reads: the chart definition, the filtered series and point maps,
 * the chart type, and indexed series formats. Instances come from the shared cFactory, which
 * always builds a ChartContext.
 */
package com.sytalin.chart.ui.api;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.ui.internal.ChartContext;

/**
 * A data object for encapsulating all the information needed to
 * render a chart
 */
public interface QChartContext {

	QChartDefinition getChartDefinition();
	QFilteredChartDataMap getPointMap();
	QFilteredChartDataMap getSeriesMap();
	IChartType getChartType();
	<T extends ISeriesFormat> T getSeriesFormat(int index);
	int getSeriesFormatCount();
	QChartContext retain();
	void setChartDefinition(QChartDefinition chartDefinition);
	public static final Factory cFactory = new Factory();
	
	public class Factory {
		public QChartContext create(QChartDefinition qChartDefinition,
				QFilteredChartDataMap filteredSeriesMap,
				QFilteredChartDataMap filteredPointMap) {
			// The series map comes before the point map in both create and the ChartContext
			// constructor; both have the same type, so swapping them at a call site compiles but
			// mixes up the two maps.
			return new ChartContext(qChartDefinition, filteredSeriesMap, filteredPointMap);
		}
		
		
	}
}
