/*
 * Defines the bubble chart as a numeric-domain type with an X axis and a single Y axis. Each
 * series value takes three data offsets: X, Y and size. The base adds error offsets only for
 * IStatisticalChartType, which this type does not implement, so a series takes exactly three.
 */
package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.charttypes.IHasBubbleValueLabels;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.series.FilledSeriesFormat;

import java.util.List;

/**
 * The bubble chart, type "Bubble": each point of a series is an X, a Y and a bubble size, in that
 * order.
 */
public class BubbleChartType extends JFreeChart2DType implements IHasBubbleValueLabels, IHasNameLabels, IHasExpressionLabels {

	public BubbleChartType() {
		super("Bubble"); //$NON-NLS-1$
	}

	@Override
	public List<AxisIdentifier> getAxes() {
		// Only the X axis and the first Y axis, so createAxisType gives QNoAxis for every other Y
		// axis.
		return createAxes(true, 1);
	}

	@Override
	protected boolean isNumericDomain() {
		return true;
	}

	@Override
	protected int getValueOffsetsPerSeries() {
		// Unlike the XY plots, this count stays at three whatever the point names hold.
		return 3;
	}

	public ISeriesFormat getSeriesFormat(int series) {
		return getSeriesPointFormat(series, -1);
	}

	public ISeriesFormat getSeriesPointFormat(int series, int point) {
		return new FilledSeriesFormat(getSeriesState(series), false, true, point);
	}

	@Override
	public String getDomainAxisLabel() {
		// Uses the same label key as the plot charts.
		return Messages.getString("AbstractPlotChart_Points"); //$NON-NLS-1$
	}
}
