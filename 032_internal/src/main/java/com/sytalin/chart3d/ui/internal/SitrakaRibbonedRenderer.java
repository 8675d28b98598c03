/*
 * Renders chart series as ribbons by expanding each chart series into three underlying series: two
 * copies of its values and a connector filled with Double.MIN_VALUE. The connector after the last
 * series is dropped, so n chart series become 3n - 1. The same layout drives the labels, the y
 * data and, through the color data model created with the chart, the zone colors applied on each
 * synchronization. Index translation for hit reporting is handed to the ribbon reporter.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.event.Chart3dGridDataEvent;
import com.sytalin.chart.render.api.QChartDataSource;

import java.awt.Point;

/**
 * Custom rendering strategy for the JClass3D chart that displays
 * its XY values as ribbons (double rendering strategy with middle
 * connectors dimmed).  Results in the specification of three series
 * per chart series.
 */
public class SitrakaRibbonedRenderer extends Sitraka3dGridRenderer  {

    /**
     * Null until constructChartingPackageChart runs; rebuildRibbonColorModel skips the rebuild
     * while it is null.
     */
    protected SitrakaRibbonedColorDataModel colorDataModel;
    
    /**
     * The last chart series has no trailing connector series.
     */
    public int getNumSeries(QChartDataSource chart) {
        // One is taken off for the missing trailing connector, but a count of zero stays zero
        // rather than becoming -1.
        int numSeries = super.getNumSeries(chart);
        if (numSeries != 0)
            return numSeries - 1;
        return numSeries;
    }

    protected void synchronizeWithChartData(QChartDataSource chart) {
        super.synchronizeWithChartData(chart);

        // Colors are rebuilt after the base synchronization, and then the model is set as the zone
        // source of data view 0.
        rebuildRibbonColorModel(chart);

        sitrakaChart.getDataView(0).setZoneDataSource(colorDataModel);
    }

    /**
     * Overrides super so as to pass the series title to one of the rendered series and set the
     * rest to null
     */
    protected void updateSeriesLabels(QChartDataSource chart) {
        int rendererNeeds = sitrakaSeriesPerChartSeries();
        int inputChartSeriesCount = chart.getSeriesCount();
        if (inputChartSeriesCount == 0) {
            seriesLabels = new String[0];
        } else {
            // Two chart series give 5 labels: title, null, null, title, null.
            int futureSeriesCount = inputChartSeriesCount * rendererNeeds - 1;
            seriesLabels = new String[futureSeriesCount];
            for (int i = 0; i < inputChartSeriesCount; i++) {
                String label = chart.getSeriesLabel(i);
                // Empty titles are stored as null, like the other slots.
                if (label.length() == 0)
                    label = null;
                seriesLabels[i * rendererNeeds] = label;
                seriesLabels[i * rendererNeeds + 1] = null;
                // For the last series, index i * 3 + 2 equals the array length, so that slot is
                // skipped.
                if (i * rendererNeeds + 2 < futureSeriesCount)
                    seriesLabels[i * rendererNeeds + 2] = null;
            }
        }
    }

    /**
     * Rebuilds the y series with dummy ribbon series in between the given series
     */
    protected void rebuildYSeries(QChartDataSource chart) {
        int rendererNeeds = sitrakaSeriesPerChartSeries();
        int inputChartSeriesCount = chart.getSeriesCount();
        int inputChartPointCount = chart.getPointCount();

        if (inputChartSeriesCount == 0 || inputChartPointCount == 0) {
            super.ySeries = new double[0][0];
        } else {
            int futureSeriesCount = inputChartSeriesCount * rendererNeeds - 1;
            double dataValues[][] = new double[futureSeriesCount][inputChartPointCount];
            for (int i = 0; i < inputChartSeriesCount; i++) {
                for (int j = 0; j < inputChartPointCount; j++) {
                    double dataValue = chart.getValueAt(i, 0, j);
                    dataValues[i * rendererNeeds][j] = dataValue;
                    dataValues[i * rendererNeeds + 1][j] = dataValue;
                }
                // The test reduces to i < n - 1: with 2 series, 0 < 3 writes a connector row and 3
                // < 3 does not.
                if (i * rendererNeeds < futureSeriesCount - rendererNeeds + 1) {
                    for (int j = 0; j < inputChartPointCount; j++)
                        dataValues[i * rendererNeeds + 2][j] = Double.MIN_VALUE;
                }
            }
            super.ySeries = dataValues;
        }
        // ySeries3d is cleared, leaving ySeries as the y data set here.
        super.ySeries3d = null;

        // Listeners are told the data changed after the new y values are in place; rebuildXSeries
        // does the same.
        chartDataSupport.fireChart3dDataEvent(new Chart3dGridDataEvent(this, 2, null));
    }



    /**
     * The factor 3 is also written directly into the reporter and the color data model, so those
     * must change with it.
     */
    protected int sitrakaSeriesPerChartSeries() {
        return 3;
    }


    /**
     * Overrides super to create the ribbon color data model
     */
    protected JCChart3d constructChartingPackageChart() {
        JCChart3d sitraka3dChart = super.constructChartingPackageChart();
        
        Chart3dDataView dataView = sitraka3dChart.getDataView(0);
        // The color model is bound to data view 0 and to subxChart for series formats.
        colorDataModel = new SitrakaRibbonedColorDataModel(this, subxChart, dataView);
        
        return sitraka3dChart;
    }

    private void rebuildRibbonColorModel(QChartDataSource chart) {
        if( colorDataModel != null)
            colorDataModel.rebuildContourColors(chart);
    }

    protected void rebuildXSeries(QChartDataSource chart) {
        super.rebuildXSeries(chart);
        chartDataSupport.fireChart3dDataEvent(new Chart3dGridDataEvent(this, 2, null));
    }

    protected Sitraka3dStyleSynchronizer createStyleSynchronizer() {
        return new SitrakaRibbonStyleSynchronizer(sitrakaChart, subxChart);        
    }

    public Sitraka3dChartReporter createChartReporter(QChartDataSource chart, Point plotSurfaceRect) {
            return new SitrakaRibbonedChartReporter(sitrakaChart, subxChart, chart, plotSurfaceRect);
    }
}
