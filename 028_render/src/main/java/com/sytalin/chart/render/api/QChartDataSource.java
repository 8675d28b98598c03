package com.sytalin.chart.render.api;

import com.sytalin.chart.core.api.IHasAxisBoundsInfo;

/**
 * Describes a renderer-specific facade to the chart values and formatting.
 */

public interface QChartDataSource {
    /**
     * Double.MIN_VALUE is the smallest positive double, about 4.9E-324, not the most negative one.
     * It is greater than zero and than every negative value, so a test such as value <= 0 will not
     * match it; only an exact == comparison will.
     */
    public static final double cHoleValue = Double.MIN_VALUE;


    /**
     * Gets the number of series that this data source describes.
     *
     * @return Number of series that this data source describes.
     */
    int getSeriesCount();


    /**
     * Gets the number of point on each series.
     *
     * @return Number of point on each series.
     */
    int getPointCount();


    /**
     * Gets the value at a particular chart location.
     *
     * @param seriesIndex Index of the series to get value for.
     * @param pointIndex Index of the point to get value for.
     * @param valueIndex Index of value to get for the point. There can be
     *     more than one value per series point.
     *
     * @return Value at chart index [seriesIndex, pointIndex, valueIndex].
     */
    double getValueAt(int seriesIndex, int pointIndex, int valueIndex);


    /**
     * Gets the label associated with a particular series point.
     *
     * @param pointIndex Index of the point to get label for.
     *
     * @return Axis label associated with the series point [0...seriesCount, pointIndex].
     */
    String getPointLabel(int pointIndex);


    /**
     * Gets the total label associated with a particular series point . The total label can be
     * associated with a point in (e.g.) a bar chart where the label displayed above each bar is the
     * sum for the bar.
     *
     * @param pointIndex Index of the point to get the total label for.
     *
     * @return Total label associated with the series point [0...seriesCount, pointIndex].
     */
    String getPointTotalLabel(int pointIndex);


    /**
     * Gets the series label for a particular series index. The series label is generally used to
     * label each series and can be displayed in a legend for the chart.
     *
     * @param seriesIndex Index of the series to get label for.
     *
     * @return Legend label associated with the series [seriesIndex, 0...pointCount].
     */
    String getSeriesLabel(int seriesIndex);


    /**
     * Gets the value label associated with a particular series point.
     *
     * @param seriesIndex Index of the series to get value label for.
     * @param pointIndex Index of the point to get value label for.
     *
     * @return Value label associated with the series point [seriesIndex, pointIndex].
     */
    String getValueLabel(int seriesIndex, int pointIndex);


    /**
     * Gets the value label associated with a particular series point.
     *
     * @param seriesIndex Index of the series to get value label for.
     * @param pointIndex Index of the point to get value label for.
     * @param valueIndex Index of value to get value label for.
     *
     * @return Value label associated with the series point [seriesIndex, pointIndex, valueIndex].
     */
    String getValueLabel(int seriesIndex, int pointIndex, int valueIndex);

    /**
     * Gets the expression that defines the value for the series point.
     *
     * @param seriesIndex Index of the series that contains the series point.
     * @param pointIndex Index of the point in the series.
     *
     * @return Expression that defines the value for the series point or {@code null} if no expression.
     */
    String getExpressionLabel(int seriesIndex, int pointIndex);

    /**
     * Gets the expression that defines the value for the point.
     *
     * @param pointIndex Index of the point that have the value defined by the expression
     *
     * @return Expression that defines the value for the point or {@code null} if no expression.
     */
    String getPointExpressionLabel(int pointIndex);


    /**
     * AxisBounds, nested in the type returned here, is also what the axis bounds providers in
     * IChartRenderer return.
     */
    IHasAxisBoundsInfo getAxisBoundsInfo();
}
