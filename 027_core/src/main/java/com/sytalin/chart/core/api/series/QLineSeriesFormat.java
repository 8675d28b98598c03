package com.sytalin.chart.core.api.series;

/**
 * This is an interface to handle line series formats for a chart
 * 
 * 
 * 
 */
public interface QLineSeriesFormat extends QPointSeriesFormat, QLinedSeriesFormat {

}
