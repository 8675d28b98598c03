/*
 * Maps JFreeChart series offsets to Sytalin series offsets by scaling each one by the chart type's
 * offsets per series before the default map lookup.
 */
package com.sytalin.chart2d.ui.internal.render;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.IDataOffsetTranslator;
import com.sytalin.chart.render.api.QChartContext;

public class ChartTypeAwareDataOffsetTranslator extends IDataOffsetTranslator.DefaultTranslator {

	private final IChartType chartType;

	public ChartTypeAwareDataOffsetTranslator(QChartContext context) {
		super(context.getSeriesMap(), context.getPointMap());
		chartType = context.getChartType();
	}

	@Override
	public int toSytalinSeriesOffset(int jFreeOffset) {
		return super.toSytalinSeriesOffset(jFreeOffset * chartType.getOffsetsPerSeries());
	}
}
