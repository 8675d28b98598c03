package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.core.api.charttypes.IHasErrorBars;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A box and whisker chart: each series gives, per point, the statistics of a box, in the order the
 * data option says. Error bars here are the whiskers' cross bars.
 */
public interface QWhiskerChartType extends IGenericBarType, IHasErrorBars {
	public static final XProperty<QWhiskerChartType, BoxAndWhiskerDataOption> boxAndWhiskerOption =
		XProperty.cFactory.create(QWhiskerChartType.class, "boxAndWhiskerOption", BoxAndWhiskerDataOption.class); //$NON-NLS-1$

	public BoxAndWhiskerDataOption getBoxAndWhiskerOption();
	public boolean canSetBoxAndWhiskerOption();
	public void setBoxAndWhiskerOption(BoxAndWhiskerDataOption value);
}
