package com.sytalin.chart.render.api;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.render.internal.ChartContext;
import com.dornelix.general.core.api.numberformat.INumberFormat;

/**
 * Interface to a context containing information about a chart definition and the filters applied
 * to the chart data (series and values) and some useful information that is computed based on the
 * chart definition.
 */
public interface QChartContext {

    /**
     * @return The underlying chart definition for this chart context.
     */
    QChartDefinition getChartDefinition();


    /**
     * @return The chart type for this chart context.
     */
    IChartType getChartType();


    /**
     * Gets the series format for a particular series.
     *
     * @param seriesIndex Index of the series to get the format for.
     *
     * @return series format for the specified series.
     */
    <T extends ISeriesFormat> T getSeriesFormat(int seriesIndex);


    /**
     * Gets the number format for a particular series.
     *
     * @param seriesIndex Index of the series to get the number format for.
     *
     * @return number format for the specified series.
     */
    INumberFormat getNumberFormat(int seriesIndex);


    /**
     * @return The number of series formats that exist for this chart.
     */
    int getSeriesFormatCount();


    /**
     * @return The filter map describing the subset of series to use for this chart context.
     */
    QFilteredChartDataMap getSeriesMap();


    /**
     * @return The filter map describing the subset of points to use for this chart context
     */
    QFilteredChartDataMap getPointMap();


    /**
     * Maps an absolute chart index to a data offset.
     *
     * @param chartIndex Chart index to map.
     *
     * @return Data offset corresponding to chartIndex.
     */
    int mapChartIndexToDataOffset(int chartIndex);


    /**
     * Maps a data offset to a chart index.
     *
     * @param dataOffset Data offset to map to chart index.
     *
     * @return Chart index value corresponding to data offset dataOffset.
     */
    int mapDataOffsetToChartIndex(int dataOffset);


    /**
     * Shares a reference to this object.
     *
     * @return The shared chart context.
     */
    QChartContext retain();


    /**
     * Sets the chart definition for this chart context.
     *
     * @param def New chart definition to use for this chart context.
     */
    void setChartDefinition(QChartDefinition def);


    /**
     * A factory class for creating a chart context.
     */
    public static class Factory {
        /**
         * The factory is a concrete class reached through the shared cFactory, so callers need not
         * name the internal ChartContext class. A subclass may override this method. No argument
         * is checked here, and every call builds a new context.
         */
        public QChartContext create(QChartDefinition def, QFilteredChartDataMap seriesMap,
                QFilteredChartDataMap pointMap)
        {
            // The series map comes before the point map, matching the parameter order. Both have
            // the same type, so swapping them would still compile but would filter series by the
            // point map and points by the series map.
            return new ChartContext(def, seriesMap, pointMap);
        }
    }

    /** The factory instance for this class. */
    public static final Factory cFactory = new Factory();

}
