package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A clustered bar chart: the bars of a point stand side by side, spaced by a percentage of a bar's
 * width.
 */
public interface QBarChartType extends IGenericBarType {
	public static final XProperty<QBarChartType, Integer> seriesSpacingPercent =
		XProperty.cFactory.create(QBarChartType.class, "seriesSpacingPercent", Integer.class); //$NON-NLS-1$

	public int getSeriesSpacingPercent();
	public boolean canSetSeriesSpacingPercent();
	public void setSeriesSpacingPercent(int value);
}
