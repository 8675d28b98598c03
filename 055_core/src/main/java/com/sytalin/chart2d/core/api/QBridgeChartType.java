package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.core.api.charttypes.IHasConnectors;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A bridge (waterfall) chart: the first bar gives a start value, each further bar the change from
 * the running total, and the last bar the end total. Increases, decreases and the two totals each
 * have their paint.
 */
public interface QBridgeChartType extends IGenericBarType, IHasConnectors {
	public static final XProperty<QBridgeChartType, SubxPaint> firstBarPaint =
		XProperty.cFactory.create(QBridgeChartType.class, "firstBarPaint", SubxPaint.class); //$NON-NLS-1$
	public static final XProperty<QBridgeChartType, SubxPaint> lastBarPaint =
		XProperty.cFactory.create(QBridgeChartType.class, "lastBarPaint", SubxPaint.class); //$NON-NLS-1$
	public static final XProperty<QBridgeChartType, SubxPaint> positiveBarPaint =
		XProperty.cFactory.create(QBridgeChartType.class, "positiveBarPaint", SubxPaint.class); //$NON-NLS-1$
	public static final XProperty<QBridgeChartType, SubxPaint> negativeBarPaint =
		XProperty.cFactory.create(QBridgeChartType.class, "negativeBarPaint", SubxPaint.class); //$NON-NLS-1$

	public SubxPaint getFirstBarPaint();
	public boolean canSetFirstBarPaint();
	public void setFirstBarPaint(SubxPaint value);

	public SubxPaint getLastBarPaint();
	public boolean canSetLastBarPaint();
	public void setLastBarPaint(SubxPaint value);

	public SubxPaint getPositiveBarPaint();
	public boolean canSetPositiveBarPaint();
	public void setPositiveBarPaint(SubxPaint value);

	public SubxPaint getNegativeBarPaint();
	public boolean canSetNegativeBarPaint();
	public void setNegativeBarPaint(SubxPaint value);
}
