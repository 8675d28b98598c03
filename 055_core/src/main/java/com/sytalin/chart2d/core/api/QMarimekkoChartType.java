package com.sytalin.chart2d.core.api;

import com.dornelix.general.core.api.property.XProperty;

/**
 * A percentage-stacked bar chart whose bars are as wide as their point's share of the grand total,
 * with a gap between them of a percentage of the average bar width.
 */
public interface QMarimekkoChartType extends QStackedBarChartType {
	public static final XProperty<QMarimekkoChartType, Integer> HORIZONTAL_GAP =
		XProperty.cFactory.create(QMarimekkoChartType.class, "horizontalGap", Integer.class); //$NON-NLS-1$

	public int getHorizontalGap();
	public boolean canSetHorizontalGap();
	public void setHorizontalGap(int value);
}
