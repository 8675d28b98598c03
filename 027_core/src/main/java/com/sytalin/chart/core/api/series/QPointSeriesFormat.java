package com.sytalin.chart.core.api.series;

/**
 * This is an interface to handle point series formats for a chart
 * 
 * 
 * 
 */
public interface QPointSeriesFormat extends QGeneralSeriesFormat, QHasPointSeriesFormat.Single {

}
