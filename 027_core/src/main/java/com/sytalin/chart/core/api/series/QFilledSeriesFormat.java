package com.sytalin.chart.core.api.series;

/**
 * This is an interface for handling the formatting of filled series
 * 
 * 
 * 
 */
public interface QFilledSeriesFormat extends QGeneralSeriesFormat, IHasFillPattern.SingleMutable {

}
