/*
 * Defines the area chart type, where each series is drawn with a filled format, and its stacked
 * variant. The variant passes its own type name through the protected constructor and adds the
 * IStackedChartType marker. Everything else, including how series formats are built, is shared.
 */
package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.charttypes.IHasDepth;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasPercentLabels;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.series.FilledSeriesFormat;
import com.sytalin.chart2d.core.api.IStackedChartType;

/**
 * The area chart, type "Area": each series fills the area under its line.
 */
public class AreaChartType extends JFreeChart2DType
		implements IHasDepth, IHasNameLabels, IHasSingleValueLabels, IHasPercentLabels, IHasExpressionLabels {

	public AreaChartType() {
		this("Area"); //$NON-NLS-1$
	}

	protected AreaChartType(String type) {
		super(type);
	}

	/**
	 * Asks for point -1, the index used here for the series as a whole, so series and point
	 * formats come from one method.
	 */
	public ISeriesFormat getSeriesFormat(int series) {
		return getSeriesPointFormat(series, -1);
	}

	/**
	 * Each call wraps the state of the given series in a new format object.
	 */
	public ISeriesFormat getSeriesPointFormat(int series, int point) {
		return new FilledSeriesFormat(getSeriesState(series), true, true, point);
	}

	/**
	 * The stacked area chart, type "Stacked Area".
	 */
	public static class Stacked extends AreaChartType implements IStackedChartType {
		/**
		 * Differs from the plain area chart only in its type name and the IStackedChartType
		 * marker.
		 */
		public Stacked() {
			super("Stacked Area"); //$NON-NLS-1$
		}
	}
}
