package com.sytalin.chart2d.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A chart that stacks its series, either by value or as percentages of each point's total.
 */
public interface IStackedChartType extends IPropertyObject.SingleMutable {
	public static final XProperty<IStackedChartType, Boolean> percentageStacking =
		XProperty.cFactory.create(IStackedChartType.class, "percentageStacking", Boolean.class); //$NON-NLS-1$

	public boolean isPercentageStacking();
	public boolean canSetPercentageStacking();
	public void setPercentageStacking(boolean value);
}
