package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.IHasConnectedLabels;
import com.sytalin.chart.core.api.charttypes.IHasDepth;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasPercentLabels;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A pie chart: one pie per point, one slice per series. Slices smaller than the threshold (a
 * fraction of the pie) join into one "other" slice, the chart's special series.
 */
public interface QPieChartType extends IHasDepth, IHasConnectedLabels, IHasNameLabels, IHasPercentLabels,
		IHasSingleValueLabels, IHasExpressionLabels, IHasSpecialSeries {
	public static final XProperty<QPieChartType, String> pieOtherSliceLabel =
		XProperty.cFactory.create(QPieChartType.class, "pieOtherSliceLabel", String.class); //$NON-NLS-1$
	public static final XProperty<QPieChartType, Integer> pieSliceOffset =
		XProperty.cFactory.create(QPieChartType.class, "pieSliceOffset", Integer.class); //$NON-NLS-1$
	public static final XProperty<QPieChartType, Double> pieThreshold =
		XProperty.cFactory.create(QPieChartType.class, "pieThreshold", Double.class); //$NON-NLS-1$

	public String getPieOtherSliceLabel();
	public boolean canSetPieOtherSliceLabel();
	public void setPieOtherSliceLabel(String value);

	/**
	 * How far the slices stand out from the centre, in percent of the radius.
	 */
	public int getPieSliceOffset();
	public boolean canSetPieSliceOffset();
	public void setPieSliceOffset(int value);

	/**
	 * The fraction of a pie (0 to 1) below which slices join the "other" slice; 0 joins none.
	 */
	public double getPieThreshold();
	public boolean canSetPieThreshold();
	public void setPieThreshold(double value);
}
