package com.sytalin.chart.core.api.series;

/**
 * This is an interface to handle pie series formats for a chart
 * 
 * 
 * 
 */
public interface QPieSeriesFormat extends QFilledSeriesFormat, QHasPieSeriesFormat.Single {

}
