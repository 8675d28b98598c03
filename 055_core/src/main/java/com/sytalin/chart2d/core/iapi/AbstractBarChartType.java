package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.series.FilledSeriesFormat;
import com.sytalin.chart2d.core.api.IStatisticalChartType;
import com.sytalin.chart2d.core.api.QBarChartType;
import com.dornelix.general.core.api.property.XProperty;

import java.util.Set;

/**
 * Base of the types drawn with bars: each series is filled, may use any of the Y axes and may be
 * hidden.
 */
public abstract class AbstractBarChartType extends JFreeChart2DType implements IGenericBarType {

	protected AbstractBarChartType(String type) {
		super(type);
	}

	public ISeriesFormat getSeriesFormat(int series) {
		return getSeriesPointFormat(series, -1);
	}

	public ISeriesFormat getSeriesPointFormat(int series, int point) {
		return new FilledSeriesFormat(getSeriesState(series), true, true, point);
	}

	/**
	 * The clustered bar chart, type "Bar".
	 */
	public static class Bar extends AbstractBarChartType implements QBarChartType {
		public Bar() {
			this("Bar"); //$NON-NLS-1$
		}

		protected Bar(String type) {
			super(type);
		}

		public int getSeriesSpacingPercent() {
			return get(seriesSpacingPercent, 0);
		}

		public boolean canSetSeriesSpacingPercent() {
			return canFormatChart();
		}

		public void setSeriesSpacingPercent(int value) {
			set(seriesSpacingPercent, value);
		}

		@Override
		public Set<XProperty<?, ?>> getBindableProperties() {
			Set<XProperty<?, ?>> set = super.getBindableProperties();
			set.add(seriesSpacingPercent);
			return set;
		}
	}

	/**
	 * The clustered bar chart with error bars, type "StatisticalBar".
	 */
	public static class StatisticalBar extends Bar implements IStatisticalChartType {
		public StatisticalBar() {
			super("StatisticalBar"); //$NON-NLS-1$
		}
	}
}
