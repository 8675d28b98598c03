package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.api.IStatisticalChartType;
import com.sytalin.chart2d.core.api.StatisticalChartOption;
import com.sytalin.chart2d.ui.internal.render.DatasetSeriesMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.data.RangeInfo;
import org.jfree.data.category.IntervalCategoryDataset;

/**
 * Allows access to statistical data, which is essentially all the category data, plus the two
 * columns with high/low values which may follow each column of data.
 *  
 */
public class StatisticalCategoryDataset extends SytalinCategoryDataset implements
        IntervalCategoryDataset, RangeInfo {
    /*
     * Cache the chart type.
     */
    private transient IStatisticalChartType m_ChartType;

    /**
     * Constructs a statistical category dataset.
     * 
     * @param chart
     *            The chart context.
     * @param sharedSeriesMap
     *            The map of visible series.
     */
    public StatisticalCategoryDataset( QChartContext chart, DatasetSeriesMap sharedSeriesMap ) {
        // Zero is used as the default axis index when none is given.
        this(chart, sharedSeriesMap, 0);
    }

    /**
     * Constructs a statistical category dataset.
     * 
     * @param chart
     *            The chart context.
     * @param sharedSeriesMap
     *            The map of visible series.
     * @param indexOfCorrespondingAxis
     *            The domain axis index, or series axis index.
     */
    public StatisticalCategoryDataset( QChartContext chart, DatasetSeriesMap sharedSeriesMap, int indexOfCorrespondingAxis ) {
        // m_ChartType stays null when the chart type does not offer IStatisticalChartType. Because
        // the field is transient, it is also null after deserialization. getStatisticalChartOption
        // handles both cases by falling back to cNoBars.
        super(chart, sharedSeriesMap, indexOfCorrespondingAxis);
        // Set the chart type.
        m_ChartType = chart.getChartType().getInterface(
                IStatisticalChartType.class);
    }

    /**
     * Creates a copy of this statistical category dataset. Overrides
     * <code>SytalinCategoryDataset</code> implementation to handle statistical values.
     * 
     * @param dataSource
     *            The data source for the copy.
     * @return A copy of this dataset with the given source.
     */
    @Override
    public StatisticalCategoryDataset createCopyWith( QChartDataSource dataSource ) {
        // Create the new dataset.
        StatisticalCategoryDataset statisticalDataset = new StatisticalCategoryDataset(chartContext, datasetSeriesMap,
                indexOfCorrespondingAxis);

        // Reset the contents of the map.
        statisticalDataset.chartData = dataSource;
        // The copy is built with this dataset's series map and axis index, then rebound to the new
        // source. The dataset-changed event fires only after both the source and the map are
        // updated, so listeners never see a half-built copy.
        statisticalDataset.datasetSeriesMap.reset(dataSource);

        // Notify listeners.
        statisticalDataset.fireDatasetChanged();

        return statisticalDataset;
    }

    /*
     * Returns the high error value of the given point.
     */
    public Number getHighErrorValue( int series, int item ) {
        // The high error value is read from the column the statistical option places at offset 0
        // for this series. The low error value uses offset 1.
        int errorIndex = getStatisticalChartOption().getSeriesOffset(chartContext.getChartDefinition(), 0);
        return getValue(series, errorIndex, item);
    }

    /*
     * Returns the low error value of the given point.
     */
    public Number getLowErrorValue( int series, int item ) {
        int errorIndex = getStatisticalChartOption().getSeriesOffset(chartContext.getChartDefinition(), 1);
        return getValue(series, errorIndex, item);
    }

    /*
     * (non-Javadoc)
     * @see org.jfree.data.category.IntervalCategoryDataset#getStartValue(int, int)
     */
    public Number getStartValue( int series, int item ) {
        // A missing value gives no interval, even when error values exist.
        Number yValue = getValue(series, item);
        if (yValue == null) {
            return null;
        } else {
            // A missing low error leaves the start equal to the value. For example, value 10 with
            // low error 2 gives a start of 8.
            Number error = getLowErrorValue(series, item);
            double start = yValue.doubleValue();
            if (error != null) {
                start -= error.doubleValue();
            }
            return new Double(start);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.jfree.data.category.IntervalCategoryDataset#getStartValue(java.lang.Comparable,
     * java.lang.Comparable)
     */
    public Number getStartValue( Comparable series, Comparable category ) {
        // Both keys are resolved to row and column indices, and the lookup goes through the
        // index-based overload.
        return getStartValue(getRowIndex(series), getColumnIndex(category));
    }

    /*
     * (non-Javadoc)
     * @see org.jfree.data.category.IntervalCategoryDataset#getEndValue(int, int)
     */
    public Number getEndValue( int series, int item ) {
        Number yValue = getValue(series, item);
        if (yValue == null) {
            return null;
        } else {
            // A missing high error leaves the end equal to the value. For example, value 10 with
            // high error 3 gives an end of 13.
            Number error = getHighErrorValue(series, item);
            double end = yValue.doubleValue();
            if (error != null) {
                end += error.doubleValue();
            }
            return new Double(end);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.jfree.data.category.IntervalCategoryDataset#getEndValue(java.lang.Comparable,
     * java.lang.Comparable)
     */
    public Number getEndValue( Comparable series, Comparable category ) {
        return null;
    }

    /**
     * Returns the statistical chart option of the chart where this object is used.
     * 
     * @return The statistical chart option, or cNoBars if the option is not found.
     */
    protected StatisticalChartOption getStatisticalChartOption() {
        // This fallback covers charts whose type lacks the statistical interface, and the null
        // field after deserialization.
        return ( m_ChartType != null ? m_ChartType.getStatisticalOption() : StatisticalChartOption.cNoBars );
    }

    /*
     * (non-Javadoc)
     * @see org.jfree.data.RangeInfo#findRangeBounds()
     */
    @Override
    public IHasAxisBoundsInfo.AxisBounds findRangeBounds() {
        // With no rows or columns, or only null values, the result stays at +infinity to
        // -infinity.
        double start = Double.POSITIVE_INFINITY;
        double end = Double.NEGATIVE_INFINITY;
        int size = this.getColumnCount();
        int nseries = this.getRowCount();
        // Every point contributes its value and both error ends, so the bounds enclose the error
        // bars as well as the values.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < nseries; j++) {
                List<Number> values = getValues(j, i);
                start = Math.min(start, getMinValue(values));
                end = Math.max(end, getMaxValue(values));
            }
        }

        return new IHasAxisBoundsInfo.AxisBounds(start, end);
    }

    /*
     * (non-Javadoc)
     * @see org.jfree.data.RangeInfo#findRangeLowerBound()
     */
    @Override
    public double findRangeLowerBound() {
        // This returns +infinity when the dataset is empty or every value is null.
        double start = Double.POSITIVE_INFINITY;
        int size = this.getColumnCount();
        int nseries = this.getRowCount();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < nseries; j++) {
                start = Math.min(start, getMinValue(getValues(j, i)));
            }
        }

        return start;
    }

    /*
     * (non-Javadoc)
     * @see org.jfree.data.RangeInfo#findRangeUpperBound()
     */
    @Override
    public double findRangeUpperBound() {
        // This returns -infinity when the dataset is empty or every value is null.
        double end = Double.NEGATIVE_INFINITY;
        int size = this.getColumnCount();
        int nseries = this.getRowCount();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < nseries; j++) {
                end = Math.max(end, getMaxValue(getValues(j, i)));
            }
        }

        return end;
    }

    /*
     * Returns a list with the value, start value and end value of point item for series serie.
     */
    private List<Number> getValues( int serie, int item ) {
        // The list always holds three entries in this order: value, start, end. Start and end are
        // null whenever the value is null. For example, value 10 with errors 2 (low) and 3 (high)
        // gives [10, 8, 13].
        List<Number> list = new ArrayList<Number>();
        list.add(getValue(serie, item));
        list.add(getStartValue(serie, item));
        list.add(getEndValue(serie, item));
        return list;
    }

    /*
     * Returns the lower value of the given list, ignoring null values.
     */
    private double getMinValue( List<Number> values ) {
        double start = Double.POSITIVE_INFINITY;
        Iterator<Number> it = values.iterator();
        while(it.hasNext()) {
            Number value = it.next();
            // Null entries are skipped. An all-null list yields +infinity, which leaves the
            // running minimum unchanged.
            if (value != null) start = Math.min(start, value.doubleValue());
        }

        return start;
    }

    /*
     * Returns the greatest value of the given list, ignoring null values.
     */
    private double getMaxValue( List<Number> values ) {
        double end = Double.NEGATIVE_INFINITY;
        Iterator<Number> it = values.iterator();
        while(it.hasNext()) {
            Number value = it.next();
            // Null entries are skipped. An all-null list yields -infinity, which leaves the
            // running maximum unchanged.
            if (value != null) end = Math.max(end, value.doubleValue());
        }

        return end;
    }

}
