/*
 * Gives a category plot a view of only the chart series on one y axis that have one series type,
 * so a combination chart can stack several such views. Row keys, row count and value lookups all
 * filter through isOwnedFormat and translate between dataset rows and chart series using the
 * shared DatasetSeriesMap. Both getIndex and CombinationDatasetSeriesMap compute the same slot
 * number, axis × 5 + type position. That agreement keeps each series in the dataset that the
 * renderer uses.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.series.IHasSeriesType;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.iapi.CombinationChartType;
import com.sytalin.chart2d.ui.internal.render.DatasetSeriesMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An extension of StatisticalCategoryDataset to be used with combination charts.
 * This dataset object holds only those series which match a specific axis
 * index and a specific series type.
 */
@SuppressWarnings("serial")
public class CombinationPlotPartialDataset extends StatisticalCategoryDataset {
    /**
     * Series type this view accepts; it fixes the view's slot within its axis block.
     */
    IHasSeriesType.SeriesType type;

    /**
     * @param type The series type that this dataset will be used for.
     */
    public CombinationPlotPartialDataset(QChartContext chart, DatasetSeriesMap map, 
        int axis, IHasSeriesType.SeriesType type) {
        super(chart, map, axis);
        this.type = type;
    }

    @Override
    public CombinationPlotPartialDataset createCopyWith(QChartDataSource data) {
        // The copy gets the same map object, so resetting it to data also changes the row mapping
        // seen by this dataset and by any other dataset sharing that map.
        CombinationPlotPartialDataset copy = 
            new CombinationPlotPartialDataset(chartContext, datasetSeriesMap, indexOfCorrespondingAxis, type);
        copy.chartData = data;
        copy.datasetSeriesMap.reset(data);
        copy.fireDatasetChanged();
        return copy;
    }
    
    protected CombinationChartType getChartType() {
        return (CombinationChartType)chartContext.getChartType();
    }

    @Override
    public List getRowKeys() {
        // Labels are built lazily once and then cached, so later changes to chart data are not
        // reflected until seriesLabels is cleared.
        if(seriesLabels == null) {
            int end = chartData.getSeriesCount();
            seriesLabels = new ArrayList(end);
            seriesMap = new HashMap();
            for(int ct=0; ct<end; ct++) {
                // Only count the series owned by this dataset.
                if(isOwnedFormat(chartContext.getSeriesFormat(ct))) {
                    String seriesLabel = chartData.getSeriesLabel(ct);
                    // Maps each label to its row in this view; a duplicate label keeps both list
                    // entries, but the map points to the later one.
                    seriesMap.put(seriesLabel, seriesLabels.size());
                    seriesLabels.add(seriesLabel);
                }
            }
        }
        return seriesLabels;
    }
    
    private boolean isOwnedFormat(ISeriesFormat format) {
        // Owned means on this view's axis and of this view's type; a format that does not
        // implement IHasSeriesType.Single fails the cast.
        if(format.getInterface(QGeneralSeriesFormat.class).
            getAxisIndex() == indexOfCorrespondingAxis && type == ((IHasSeriesType.Single)format).getSeriesType()) {
            return true;
        }
        return false;
    }

    @Override
    public int getRowCount() {
        return datasetSeriesMap.getNumSeries(getIndex());
    }

    @Override
    protected Number getValue(int row, int rowOffset, int column) {
        // Null means no value to draw: a negative offset, an unmapped row, a series owned by
        // another view, or the Double.MIN_VALUE marker returned by the data source.
        if(rowOffset < 0) {
            return null;
        }
        int series = mapDatasetRowToSeries(row);
        if(series < 0) {
            return null;
        }
        if(!isOwnedFormat(chartContext.getSeriesFormat(series))) {
            return null;
        }
        double value = chartData.getValueAt(series, rowOffset, column);
        if(value == Double.MIN_VALUE) {
            return null;
        } else {
            return new Double(value);
        }
    }
    
    /**
     * Determines which index of the chart's datasets will be used for this object.
     * 
     * @return The index into the chart's array of datasets where this object will be added.
     */
    private int getIndex() {
        // Example: Line on axis 1 gives 5 × 1 + 4 = 9, the same slot that configurePlot gave this
        // view.
        int typeIndex = CombinationCategoryPlotRenderer.cSeriesTypes.indexOf(type);
        if(typeIndex < 0) {
            throw new RuntimeException("Invalid series type for combination chart: " + type); //$NON-NLS-1$
        }
        return CombinationCategoryPlotRenderer.cSeriesTypes.size() * indexOfCorrespondingAxis + typeIndex;
    }

    @Override
    public int mapSeriesToDatasetRow(int series) {
        return datasetSeriesMap.mapSeriesToDatasetRow(getIndex(), series);
    }

    @Override
    public int mapDatasetRowToSeries(int row) {
        return datasetSeriesMap.mapDatasetRowToSeries(getIndex(), row);
    }
    
    /**
     * A class to bookkeep which series are represented by which datasets.
     */
    protected static class CombinationDatasetSeriesMap extends DatasetSeriesMap {

        public CombinationDatasetSeriesMap(QChartContext chart, int datasetCount, QChartDataSource data) {
            super(chart, datasetCount, data);
        }
        
        @Override
        protected int getDatasetIndexForSeries(ISeriesFormat style) {
            // Must match getIndex so that series land in the slot of the dataset that reads them,
            // e.g. StackedBar on axis 0 goes to slot 1.
            int axisIndex = (
                style.getInterface(QGeneralSeriesFormat.class)).getAxisIndex();
            IHasSeriesType.SeriesType seriesType = ((IHasSeriesType.Single)style).getSeriesType();
            int typeIndex = CombinationCategoryPlotRenderer.cSeriesTypes.indexOf(seriesType);
            if(typeIndex < 0) {
                throw new RuntimeException("Invalid series type for combination chart: " + style); //$NON-NLS-1$
            }
            return CombinationCategoryPlotRenderer.cSeriesTypes.size() * axisIndex + typeIndex;
        }
        
    }
}
