package com.sytalin.chart2d.core.api;

import com.sytalin.chart.core.api.charttypes.IGenericBarType;

/**
 * A category chart in which each series is drawn as bars, a line, an area, stacked bars or a
 * stacked area, as its series type says.
 */
public interface QCombinationChartType extends IGenericBarType {
}
