package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasNumericDomain;
import com.sytalin.chart.core.api.charttypes.IHasXYValueLabels;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.series.LineSeriesFormat;
import com.sytalin.chart.core.iapi.series.PointSeriesFormat;
import com.sytalin.chart2d.core.api.QLinePlotType;
import com.sytalin.chart2d.core.api.QStatisticalLinePlotType;

/**
 * Base of the XY plots: each series holds an X and a Y offset per point, or only Y when the point
 * names give the X values.
 */
public abstract class AbstractPlotChart extends JFreeChart2DType
		implements IHasNumericDomain, IHasNameLabels, IHasXYValueLabels, IHasExpressionLabels {

	protected AbstractPlotChart(String type) {
		super(type);
	}

	@Override
	protected boolean isNumericDomain() {
		return true;
	}

	@Override
	protected int getValueOffsetsPerSeries() {
		return isUsePointsAsDomainValues() ? 1 : 2;
	}

	public ISeriesFormat getSeriesFormat(int series) {
		return getSeriesPointFormat(series, -1);
	}

	/**
	 * Lines with symbols; the scatter plot has symbols only.
	 */
	public ISeriesFormat getSeriesPointFormat(int series, int point) {
		return new LineSeriesFormat(getSeriesState(series), true, true, point);
	}

	@Override
	public String getDomainAxisLabel() {
		return Messages.getString("AbstractPlotChart_Points"); //$NON-NLS-1$
	}

	/**
	 * The XY line plot, type "Plot".
	 */
	public static class Plot extends AbstractPlotChart implements QLinePlotType {
		public Plot() {
			this("Plot"); //$NON-NLS-1$
		}

		protected Plot(String type) {
			super(type);
		}

		public boolean getInterpolateMissingValues() {
			return get(interpolateMissingValues, false);
		}

		public boolean canSetInterpolateMissingValues() {
			return canFormatChart();
		}

		public void setInterpolateMissingValues(boolean value) {
			set(interpolateMissingValues, value);
		}
	}

	/**
	 * The XY line plot with error bars, type "StatisticalPlot".
	 */
	public static class StatisticalPlot extends Plot implements QStatisticalLinePlotType {
		public StatisticalPlot() {
			super("StatisticalPlot"); //$NON-NLS-1$
		}
	}

	/**
	 * The scatter plot, type "Scatter".
	 */
	public static class Scatter extends AbstractPlotChart {
		public Scatter() {
			super("Scatter"); //$NON-NLS-1$
		}

		@Override
		public ISeriesFormat getSeriesPointFormat(int series, int point) {
			return new PointSeriesFormat(getSeriesState(series), true, true, point);
		}
	}
}
