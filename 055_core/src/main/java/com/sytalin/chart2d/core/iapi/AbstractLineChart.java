package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasPercentLabels;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.series.QLineSeriesFormat;
import com.sytalin.chart.core.iapi.series.LineSeriesFormat;
import com.sytalin.chart.core.iapi.series.StatisticalLineSeriesFormat;
import com.sytalin.chart2d.core.api.IStatisticalChartType;

/**
 * Base of the category line charts: each series is a line through its points, with symbols.
 */
public abstract class AbstractLineChart extends JFreeChart2DType
		implements IHasNameLabels, IHasSingleValueLabels, IHasPercentLabels, IHasExpressionLabels {

	protected AbstractLineChart(String type) {
		super(type);
	}

	public QLineSeriesFormat getSeriesFormat(int series) {
		return getSeriesPointFormat(series, -1);
	}

	public QLineSeriesFormat getSeriesPointFormat(int series, int point) {
		return new LineSeriesFormat(getSeriesState(series), true, true, point);
	}

	/**
	 * The line chart, type "Line".
	 */
	public static class Line extends AbstractLineChart {
		public Line() {
			super("Line"); //$NON-NLS-1$
		}
	}

	/**
	 * The line chart with error bars, type "StatisticalLine".
	 */
	public static class StatisticalLine extends AbstractLineChart implements IStatisticalChartType {
		public StatisticalLine() {
			super("StatisticalLine"); //$NON-NLS-1$
		}

		@Override
		public QLineSeriesFormat getSeriesPointFormat(int series, int point) {
			return new StatisticalLineSeriesFormat(getSeriesState(series), true, true, point);
		}
	}
}
