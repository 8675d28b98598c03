package com.sytalin.chart2d.core.api;

/**
 * An XY line plot whose points carry error values.
 */
public interface QStatisticalLinePlotType extends QLinePlotType, IStatisticalChartType {
}
