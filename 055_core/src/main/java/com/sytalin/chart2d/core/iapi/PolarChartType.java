package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasNumericDomain;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.series.FilledSeriesFormat;
import com.sytalin.chart.core.iapi.series.LineSeriesFormat;

import java.util.List;

/**
 * The polar plot, type "Polar": each point of a series is an angle and a radius, drawn around one
 * radial axis.
 */
public class PolarChartType extends JFreeChart2DType implements IHasNumericDomain, IHasNameLabels, IHasExpressionLabels {

	public PolarChartType() {
		this("Polar"); //$NON-NLS-1$
	}

	protected PolarChartType(String type) {
		super(type);
	}

	/**
	 * Only the radial axis, which is the first Y axis.
	 */
	@Override
	public List<AxisIdentifier> getAxes() {
		return createAxes(false, 1);
	}

	@Override
	protected boolean supportsShiftedOrigin() {
		return false;
	}

	@Override
	protected int getValueOffsetsPerSeries() {
		return isUsePointsAsDomainValues() ? 1 : 2;
	}

	public ISeriesFormat getSeriesFormat(int series) {
		return getSeriesPointFormat(series, -1);
	}

	public ISeriesFormat getSeriesPointFormat(int series, int point) {
		return new LineSeriesFormat(getSeriesState(series), false, true, point);
	}

	@Override
	public String getDomainAxisLabel() {
		return Messages.getString("AbstractPlotChart_Points"); //$NON-NLS-1$
	}

	/**
	 * The radar chart, type "Radar": one spoke per point, each series a line joining its values on
	 * the spokes.
	 */
	public static class Radar extends JFreeChart2DType implements IHasNameLabels, IHasSingleValueLabels, IHasExpressionLabels {
		public Radar() {
			this("Radar"); //$NON-NLS-1$
		}

		protected Radar(String type) {
			super(type);
		}

		@Override
		public List<AxisIdentifier> getAxes() {
			return createAxes(false, 1);
		}

		@Override
		protected boolean supportsShiftedOrigin() {
			return false;
		}

		public ISeriesFormat getSeriesFormat(int series) {
			return getSeriesPointFormat(series, -1);
		}

		public ISeriesFormat getSeriesPointFormat(int series, int point) {
			return new LineSeriesFormat(getSeriesState(series), false, true, point);
		}

		@Override
		public String getDomainAxisLabel() {
			return Messages.getString("PolarChartType_Spokes"); //$NON-NLS-1$
		}
	}

	/**
	 * The area radar chart, type "Area Radar": a radar chart whose series are filled.
	 */
	public static class AreaRadar extends Radar {
		public AreaRadar() {
			super("Area Radar"); //$NON-NLS-1$
		}

		@Override
		public ISeriesFormat getSeriesPointFormat(int series, int point) {
			return new FilledSeriesFormat(getSeriesState(series), false, true, point);
		}
	}
}
