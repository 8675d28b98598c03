package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.charttypes.IGenericBarType;

/**
 * A bar chart whose series stand on top of each other in one bar per point.
 */
public interface QStackedBarChartType extends IGenericBarType, IStackedChartType {
}
