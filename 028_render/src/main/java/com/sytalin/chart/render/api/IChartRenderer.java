package com.sytalin.chart.render.api;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Core chart renderer interface.  This interface must be implemented by every renderer type
 * (Bar, Line, Pie, etc...).
 */
public interface IChartRenderer {

    /**
     * Provider for the rangeAxis data start and end.
     */
    interface IRangeAxisBoundsProvider {
        /**
         * Takes an axis identifier, so each range axis reports its own start and end. The domain
         * provider below takes only the data.
         */
        IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource data, AxisIdentifier axisId);
    }

    /**
     * Provider for the domainAxis data start and end.
     */
    interface IDomainAxisBoundsProvider {
        /**
         * Has no axis parameter, so a data source yields a single domain extent through this
         * provider.
         */
        IHasAxisBoundsInfo.AxisBounds getDomainAxisBounds(QChartDataSource data);
    }

    /**
     * Sets the chart definition describing this render.
     *
     * @param definition The chart definition.
     */
    void setDefinition(QChartContext definition);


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
    IChartReporter render(Graphics2D g2, Rectangle2D viewRect, QChartDataSource data, ISelection selection);

    /**
     * Renders the chart.
     *
     * @param g2 Graphics context to render to.
     * @param viewRect Rectangle in graphics context to render to.
     * @param data Chart data (data values, formats, labels).
     *
     * @return An interface to a chart reporter. This reporter can, for example, be used to perform
     *         such things as hit test operations in the rendered chart so that redrawing is
     *         minimized. Operations like rendering a tooltip, where only part of the chart is
     *         updated, can be replaced with repainting only some pieces of the chart. The chart
     *         reporter provides information about parts of the chart that is needed to perform this
     *         partial update, while not having to store redundant information. This interface need
     *         not be stable between renders of the chart. The value returned from the last invocation
     *         of this method should be used.
     *
     * @deprecated Use
     * {@link #render(Graphics2D, Rectangle2D, QChartDataSource, ISelection)}.
     */
    @Deprecated
    IChartReporter render(Graphics2D g2, Rectangle2D viewRect, QChartDataSource data);

    /**
     * Disposes any resources that the renderer may hold in the current context (graphics,
     * document, etc...).
     */
    void dispose();
}
