package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.charttypes.IHasErrorBars;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A chart whose series carry error values after their values, laid out as the statistical option
 * says.
 */
public interface IStatisticalChartType extends IHasErrorBars {
	public static final XProperty<IStatisticalChartType, StatisticalChartOption> statisticalOption =
		XProperty.cFactory.create(IStatisticalChartType.class, "statisticalOption", StatisticalChartOption.class); //$NON-NLS-1$

	public StatisticalChartOption getStatisticalOption();
	public boolean canSetStatisticalOption();
	public void setStatisticalOption(StatisticalChartOption value);
}
