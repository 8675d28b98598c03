/*
 * Extends the hit and layout queries with the rendered data and context.
 */
package com.sytalin.chart.ui.api.render;

import com.sytalin.chart.ui.api.QChartContext;

public interface QChartReporter extends IChartReporter { 

	public QChartDataSource getData();
	public QChartContext getChartContext();
}
