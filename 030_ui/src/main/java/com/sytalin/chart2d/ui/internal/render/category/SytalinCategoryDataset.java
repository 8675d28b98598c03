/*
 * Presents the series and points of a QChartDataSource that belong to one Y axis as a JFreeChart
 * category dataset, with rows for the series on that axis and columns for the points. Row and
 * column keys are built lazily from the data source labels, made unique, and cached until setInUse
 * clears them. Values are read through the DatasetSeriesMap, which turns dataset rows into chart
 * series. Range bounds come from the source's axis bounds info when it is present, or else from a
 * scan of every value. The constructors leave the data source unset, and createCopyWith supplies
 * it.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.iapi.IDataOffsetTranslator;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.ui.internal.RangeInfoDataset;
import com.sytalin.chart2d.ui.internal.render.DatasetSeriesMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.AbstractDataset;

/**
 * This class is the JFreeChart CategoryDataset wrapper for Sytalin.
 */
public class SytalinCategoryDataset extends AbstractDataset implements CategoryDataset,RangeInfoDataset,IDataOffsetTranslator {
    /**
     * Y axis index this dataset represents; only series whose format reports this index become
     * rows, and getValue returns null for a series on any other axis.
     */
    protected int                indexOfCorrespondingAxis;
    /**
     * Column keys in point order, built lazily by getColumnKeys; null means not yet built or
     * discarded by setInUse.
     */
    protected List<String>       pointLabels;
    /**
     * Row keys, one per series on this axis in series order, built lazily by getRowKeys.
     */
    protected List<String>       seriesLabels;
    /**
     * Reverse lookup from a unique point label to its column index; created together with
     * pointLabels.
     */
    protected Map<Comparable<?>,Integer> pointMap;
    /**
     * Reverse lookup from a unique series label to its row index; created together with
     * seriesLabels.
     */
    protected Map<Comparable<?>,Integer> seriesMap;

    /**
     * this class wraps the QChart and exposes a JFreeChart compliant interface.
     * the parameter chart must be seeded with chart data in order for the dataset to
     * function
     *
     * @param chart contains the data the dataset should wrap and the formatting info
     *
     * @param datasetSeriesMap maps raw dataset series to a particular axis
     *
     */
    public SytalinCategoryDataset(QChartContext chart, DatasetSeriesMap datasetSeriesMap) {
       // Delegates with axis index 0.
       this(chart, datasetSeriesMap, 0);
    }

    public SytalinCategoryDataset(QChartContext chart, DatasetSeriesMap datasetSeriesMap, int axisIndex) {
        chartContext = chart;
        this.datasetSeriesMap = datasetSeriesMap;
        indexOfCorrespondingAxis = axisIndex;
    }

    /**
     * Creates a copy of this dataset that wraps the given data.
     * @param data
     * @return SytalinCategoryDataset
     */
    public SytalinCategoryDataset createCopyWith(QChartDataSource data) {
        // The copy shares this dataset's chart context and the very same DatasetSeriesMap object,
        // so the reset below also changes the map this dataset reads; the copy starts with inUse
        // false and no cached keys.
        SytalinCategoryDataset dataset = new SytalinCategoryDataset(chartContext, datasetSeriesMap, indexOfCorrespondingAxis);

        dataset.chartData = data;
        dataset.datasetSeriesMap.reset(data);
        dataset.fireDatasetChanged();

        return dataset;
    }

    /**
     * @see org.jfree.data.category.CategoryDataset#getRowKey(int)
     */
    public Comparable<?> getRowKey(int index) {
        return getRowKeys().get(index);
    }

    /**
     * @see org.jfree.data.category.CategoryDataset#getRowIndex(java.lang.Comparable)
     */
    public int getRowIndex(Comparable key) {
        // Called for its side effect of building seriesMap on first use, which the lookup below
        // needs; an unknown key gives -1.
        getRowKeys();
        Integer val = seriesMap.get(key);
        return (val != null)?val.intValue():-1;
    }


    /**
     * @see org.jfree.data.category.CategoryDataset#getRowKeys()
     */
    public List<String> getRowKeys() {
        if (seriesLabels == null) {
            int end = chartData.getSeriesCount();
            seriesLabels = new ArrayList<String>(end);
            seriesMap = new HashMap<Comparable<?>,Integer>();
            for (int ct = 0; ct < end; ct++) {
                // Series on other axes are skipped, so rows count only this axis's series: with
                // series on axes 0, 1, 0, the dataset for axis 0 has row 0 for series 0 and row 1
                // for series 2.
                if (getAxisIndex(ct)==indexOfCorrespondingAxis){
                    String seriesLabel = chartData.getSeriesLabel(ct);
                    // append tabs until the label is unique
                    while (seriesMap.containsKey(seriesLabel)){
                        // For three series all labelled Sales, the keys become Sales, Sales plus
                        // one tab, and Sales plus two tabs.
                        seriesLabel = seriesLabel + '\t';
                    }
                    // The stored index is the row position, the number of labels added so far, not
                    // the chart series index.
                    seriesMap.put(seriesLabel,seriesLabels.size());
                    seriesLabels.add(seriesLabel);
                }
            }
        }
        return seriesLabels;
    }

    protected int getAxisIndex(int seriesIndex){
        // Every series format must be a QGeneralSeriesFormat for this cast to succeed.
        return ((QGeneralSeriesFormat)chartContext.getSeriesFormat(seriesIndex)).getAxisIndex();
    }

    /**
     * @see org.jfree.data.category.CategoryDataset#getColumnKey(int)
     */
    public Comparable<?> getColumnKey(int index) {
        return getColumnKeys().get(index);
    }

    /**
     * @see org.jfree.data.category.CategoryDataset#getColumnIndex(java.lang.Comparable)
     */
    public int getColumnIndex(Comparable key) {
        getColumnKeys();
        Integer val = pointMap.get(key);
        return (val != null)?val.intValue():-1;
    }

    /**
     * @see org.jfree.data.category.CategoryDataset#getColumnKeys()
     */
    public List<String> getColumnKeys() {
        // Cached until setInUse; without a data source the list stays empty and pointMap stays
        // null.
        if (pointLabels == null) {
            pointLabels = new ArrayList<String>();
            if(chartData != null){
                int end = chartData.getPointCount();
                pointMap = new HashMap<Comparable<?>,Integer>();
                for (int ct = 0; ct < end; ct++) {
                    // While not in use, columns are keyed by their index as text, such as 0, 1, 2,
                    // instead of by point labels.
                    String pointLabel = inUse ? chartData.getPointLabel(ct) : Integer.toString(ct);
                    // append tabs until the label is unique
                    while (pointMap.containsKey(pointLabel)){
                        pointLabel = pointLabel + '\t';
                    }
                    pointMap.put(pointLabel,pointLabels.size());
                    pointLabels.add(pointLabel);
                }
            }
        }
        return pointLabels;
    }

    /**
     * @see org.jfree.data.category.CategoryDataset#getValue(int, int)
     */
    public Number getValue(int row, int column) {
        // Always reads dataset column 0 of the data source; the JFreeChart column is used as the
        // point index.
        return getValue(row,0,column);
    }

    public Number getValue(Comparable rowKey, Comparable columnKey) {
        return getValue(getRowIndex(rowKey),getColumnIndex(columnKey));
    }


    protected Number getValue(int datasetRow, int datasetCol, int pointIndex) {
        // Null means no value: a negative dataset column, a row that maps to no series, a series
        // on another axis, or the missing-value marker below.
        if(datasetCol < 0) return null;
        int series = mapDatasetRowToSeries(datasetRow);
        if (series < 0) return null;

        if(getAxisIndex(series) != indexOfCorrespondingAxis) return null;

        double v = chartData.getValueAt(series,datasetCol,pointIndex);
        // Double.MIN_VALUE, the smallest positive double, is read as a missing value, so a real
        // value of exactly that size is also reported as null.
        if (v == Double.MIN_VALUE) {
            return null;
        } else {
            return new Double(v);
        }
    }

    /**
     * @see org.jfree.data.category.CategoryDataset#getRowCount()
     */
    public int getRowCount() {
        // The row count comes from the series map, not from the size of getRowKeys.
        return datasetSeriesMap.getNumSeries(indexOfCorrespondingAxis);
    }

    /**
     * @see org.jfree.data.category.CategoryDataset#getColumnCount()
     */
    public int getColumnCount() {
        return getColumnKeys().size();
    }

    public int mapSeriesToDatasetRow(int seriesIndex) {
        return datasetSeriesMap.mapSeriesToDatasetRow(indexOfCorrespondingAxis, seriesIndex);
    }

    public int mapDatasetRowToSeries(int datasetRow) {
        return datasetSeriesMap.mapDatasetRowToSeries(indexOfCorrespondingAxis, datasetRow);
    }

    /**
     * @see org.jfree.data.RangeInfo#getRangeLowerBound(boolean)
     */
    public double getRangeLowerBound(boolean includeInterval) {
        if (chartData != null && chartData.getAxisBoundsInfo() != null){
            // Precomputed axis bounds take priority over the data; includeInterval is ignored on
            // both paths.
            return chartData.getAxisBoundsInfo().getAxisBounds(AxisIdentifier.getYAxis(indexOfCorrespondingAxis)).lowerBound;
        } else {
            return findRangeLowerBound();
        }
    }

    public double findRangeLowerBound() {
        // Starts at positive infinity so any value lowers it; with no non-null values the result
        // stays infinite, which getRangeBounds turns into null.
        double lowest = Double.POSITIVE_INFINITY;
        int numPoints = getColumnCount();
        int numSeries = getRowCount();
        for (int pt = 0; pt < numPoints; pt++) {
            for (int ser = 0; ser < numSeries; ser++) {
                Number n = getValue(ser,pt);
                if (n != null) {
                    lowest = Math.min(lowest, n.doubleValue());
                }
            }
        }
        return lowest;
    }

    /**
     * @see org.jfree.data.RangeInfo#getRangeUpperBound(boolean)
     */
    public double getRangeUpperBound(boolean includeInterval) {
        if (chartData != null && chartData.getAxisBoundsInfo() != null){
            return chartData.getAxisBoundsInfo().getAxisBounds(AxisIdentifier.getYAxis(indexOfCorrespondingAxis)).upperBound;
        } else {
            return findRangeUpperBound();
        }
    }

    public double findRangeUpperBound() {
        // Mirror of findRangeLowerBound: stays negative infinity when every cell is null.
        double highest = Double.NEGATIVE_INFINITY;
        int numPoints = getColumnCount();
        int numSeries = getRowCount();
        for (int pt = 0; pt < numPoints; pt++) {
            for (int ser = 0; ser < numSeries; ser++) {
                Number n = getValue(ser,pt);
                if (n!=null) {
                    highest = Math.max(highest, n.doubleValue());
                }
            }
        }
        return highest;
    }

    /**
     * Finds both bounds in one pass over every cell, and never consults the axis bounds info; with
     * no values the bounds are positive and negative infinity.
     */
    public IHasAxisBoundsInfo.AxisBounds findRangeBounds() {
        double lowest = Double.POSITIVE_INFINITY;
        double highest = Double.NEGATIVE_INFINITY;

        int numPoints = getColumnCount();
        int numSeries = getRowCount();
        for (int pt = 0; pt < numPoints; pt++) {
            for (int ser = 0; ser < numSeries; ser++) {
                Number n = getValue(ser,pt);
                if (n!=null) {
                    lowest = Math.min(lowest, n.doubleValue());
                    highest = Math.max(highest, n.doubleValue());
                }
            }
        }

        return new IHasAxisBoundsInfo.AxisBounds(lowest,highest);
    }

    /**
     * @see org.jfree.data.RangeInfo#getRangeBounds(boolean)
     */
    public Range getRangeBounds(boolean includeInterval) {
        double lowest = getRangeLowerBound(includeInterval);
        double highest = getRangeUpperBound(includeInterval);
        // An infinite bound, as left by a scan that found no values, yields null instead of a
        // Range.
        if (Double.isInfinite(lowest) || Double.isInfinite(highest)) {
            return null;
        }
        return new Range(lowest, highest);
    }

    public int toSytalinSeriesOffset(int untranslatedIndex) {
        // Two steps: dataset row to chart-level series index through the DatasetSeriesMap, then
        // chart index to data offset through the context's series map.
        int chartLevelSeriesOffset = mapDatasetRowToSeries(untranslatedIndex);
        return chartContext.getSeriesMap().mapChartIndexToDataOffset(chartLevelSeriesOffset);
    }

    public int toSytalinPointOffset(int untranslatedIndex) {
        // Column indexes go straight to the point map, since columns are not filtered by axis.
        return chartContext.getPointMap().mapChartIndexToDataOffset(untranslatedIndex);
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean value) {
        // Clearing first makes every key list and lookup be rebuilt in the new labelling mode on
        // next access.
        clearCaches();
        inUse = value;
    }

    /**
     * When true, columns are keyed by point labels; SytalinCategoryPlot.getCategoriesForAxis also
     * skips datasets whose flag is false.
     */
    protected boolean inUse;
    protected QChartContext chartContext;
    /**
     * Not set by the constructors; in this class only createCopyWith assigns it.
     */
    protected QChartDataSource chartData;
    protected DatasetSeriesMap datasetSeriesMap;

    private void clearCaches() {
        pointMap = null;
        seriesMap = null;
        pointLabels = null;
        seriesLabels = null;
    }
}
