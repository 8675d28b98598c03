package com.sytalin.chart.render.api;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.render.internal.ChartRenderer;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Interface for a core chart renderer (as opposed to the generic renderer for all chart types
 * {@link IChartRenderer}). A core chart render renders a particular kind (or set of kinds) of
 * charts onto a device context.
 */
public interface QChartRenderer {

    /**
     * Gets the bounds of the parts in current chart filtered by the filters in the given context.
     *
     * @param axisId Axis identifying an axis for which to get axis bounds.
     * @param context Chart context identifying the filters applied to the currently rendered
     *     chart.
     * @param data Chart data that is rendered.
     * @param chartType The chart type of the chart data.
     *
     * @return An AxisBounds object containing the current range (in real world values) of the
     *     axis identified by axisId.
     */
    IHasAxisBoundsInfo.AxisBounds getBoundsForAxis(AxisIdentifier axisId, QChartContext context,
            IChartData data, IChartType chartType);


    /**
     * Resets the renderer with a new definition and data filters.
     *
     * @param definition The new chart definition.
     * @param seriesFilter Filter indicating which series from the chart definition is included
     *     when rendering.
     * @param pointFilter Filter indicating which points from the chart definition is included
     *     when rendering.
     */
    void reset(QChartDefinition definition, QFilteredChartDataMap seriesFilter,
            QFilteredChartDataMap pointFilter);


    /**
     * Renders the chart.
     *
     * @param g2 Graphics context to render to.
     * @param viewRect Rectangle in graphics context to render to.
     * @param data Chart data (data values, formats, labels).
     * @param selection Selection object describing chart selection. Can be <code>null</code>, if no
     *     selection has been made.
     *
     * @return An interface to a chart reporter. This reporter can, for example, be used to perform
     *         such things as hit test operations in the rendered chart so that redrawing is
     *         minimized. Operations like rendering a tooltip, where only part of the chart is
     *         updated, can be replaced with repainting only some pieces of the chart. The chart
     *         reporter provides information about parts of the chart that is needed to perform this
     *         partial update, while not having to store redundant information. This interface need
     *         not be stable between renders of the chart. The value returned from the last invocation
     *         of this method should be used.
     */
    QChartReporter render(Graphics2D g2, Rectangle2D viewRect, IChartData data,
            ISelection selection);


    /**
     * Sets whether the chart renderer needs to render the chart in thumbnail mode.
     *
     * @param isThumbnailMode <code>true</code> if the renderer should render the chart in thumbnail
     *      mode, and <code>false</code> otherwise.
     */
    void setThumbnailMode(boolean isThumbnailMode);


    /**
     * A factory interface for creating chart renderers.
     */
    public static interface Factory {
        /**
         * The parameters follow the same order as reset: definition, then series filter, then
         * point filter. Both filters share one type, so swapping them compiles but filters the
         * wrong dimension. Unlike QChartContext.Factory, this is an interface, so code that takes
         * a Factory can be given an implementation other than cFactory. cFactory itself is created
         * from the internal ChartRenderer.Factory when the interface is initialised.
         */
        QChartRenderer create(QChartDefinition definition, QFilteredChartDataMap seriesFilter,
                QFilteredChartDataMap pointFilter);
    }


    /** The factory instance for chart renderers of this type. */
    public static final Factory cFactory = new ChartRenderer.Factory();

}
