package com.sytalin.chart.render.api;

/**
 * Interface for a chart reporter that also gives access to the chart data and chart context.
 */
public interface QChartReporter extends IChartReporter {

    /**
     * Gets the chart data for this chart being reported on.
     *
     * @return Chart data source that is described by this reporter.
     */
    QChartDataSource getData();


    /**
     * @return A context describing information about the chart, and the filters.
     */
    QChartContext getChartContext();
}
