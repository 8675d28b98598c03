package com.sytalin.chart.ui.iapi;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.render.api.LabelShapeWrapper;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.ui.internal.ChartLegendComponent;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.IRepaintNotifier;

import java.awt.Dimension;
import java.awt.Shape;
import java.util.List;

import javax.swing.JComponent;

/**
 * The interface implemented by the JComponent containing the
 * chart's legend.
 * 
 * Events fired:
 * - seriesLayoutChanged
 */
public interface QChartLegendComponent extends INotifier, IRepaintNotifier {
    /**
     * Returns the JComponent associated with the legend. This can be
     * added directly to the panel displaying the chart.
     * 
     * @return the JComponent associated with the legend.
     */
    public JComponent getComponent();

    /**
     * Ask the legend to revalidate its layout and repaint.
     * Note: This implies a full reconstruction of the legend's contents
     *       rather than a re-painting of the current information.
     */
    public void revalidateAndRepaint();

    /**
     * Sets the selection manager, for notification about changes to
     * the selection.
     * 
     * @param selectionManager The {@link ISelectionManager} through which
     *                         the selection is tracked.
     */
    public void setSelectionManager(ISelectionManager selectionManager);

    /**
     * Sets the dataset and chart definition for the chart that the legend describes.
     * 
     * @param chartOwner The component owning the
     *                   {@link com.sytalin.chart.core.api.QChartDefinition} and
     *                   {@link IChartData} to be represented.
     */
    public void setChartOwner(IChartLegendOwner chartOwner);

    /**
     * Returns the legend component that holds the entries for each series.
     * 
     * @return the legend component that holds the entries for each series.
     */
    public JComponent getLegendBody();

    /**
     * Returns the Shape associated with the indexed
     * legend shape.
     * 
     * @param index The index of interest.
     * @return the Shape associated with the indexed
     *         legend shape.
     */
    public Shape getLegendShape(int index);

    /**
     * Provides a List of Shapes describing the
     * LegendLabels in the Legend.
     * 
     * @return A List of Shapes describing the
     *         LegendLabels in the Legend.
     */
    public List<LabelShapeWrapper> getLegendShapes();

    /**
     * Returns whether the legend is currently visible.
     * 
     * @return whether the legend is visible.
     */
    public boolean isVisible();

    /**
     * Returns the component's preferred size.
     * 
     * @return the component's preferred size.
     */
    public Dimension getPreferredLayoutSize();

    /**
     * Asks the chart legend to use the provided definition as its own.
     * 
     * @param definition The new chart definition.
     */
    public void updateLegend(QChartDefinition definition);

    /**
     * This enum allows the caller to specify which
     * layout the legend should use.
     */
    public enum LegendComponentLayout {
        /**
         * Both Factory methods hand the chosen value unchanged to the ChartLegendComponent
         * constructor.
         */
        Dynamic, Vertical, Horizontal;
    }

    /**
     * Listener interface.
     */
    public static interface Listener extends IListener {
        /**
         * Fired after the arrangement of series entries changes. The legend is passed in so one
         * listener can serve several legends.
         */
        public void seriesLayoutChanged(QChartLegendComponent legend);
    }

    /**
     * Listener adapter.
     */
    public static class ListenerAdapter implements Listener {
        /**
         * Empty body, so subclasses override only the events they need.
         */
        public void seriesLayoutChanged(QChartLegendComponent legend) {}
    }

    /**
     * The interface implemented by objects that provide a chart's worth of
     * data to a {@link QChartLegendComponent}.
     */
    public static interface IChartLegendOwner {
        /**
         * Retrieve the chart context for the chart to be represented.
         * 
         * @return the chart context.
         */
        public QChartContext getChartContext();

        /**
         * Retrieve the chart data container for the data to be processed.
         * 
         * @return the chart data container.
         */
        public IChartData getChartData();
    }

    /**
     * Creates components for use in describing charts.
     */
    public static class Factory {
        /**
         * Creates a legend that can be added to the display for a chart.
         * 
         * @param layout The layout orientation of the legend.
         * @return the legend component in the requested orientation.
         */
        public QChartLegendComponent create(LegendComponentLayout layout) {
            // Each call builds a new legend; nothing is cached or shared between callers.
            return new ChartLegendComponent(layout);
        }
    
        /**
         * Creates a legend that can be used when printing a chart.
         * 
         * @param layout The layout orientation of the legend.
         * @return the legend component in the requested orientation.
         */
        public QChartLegendComponent createPrintComponent(LegendComponentLayout layout) {
            // Differs from create only by the true flag passed to the ChartLegendComponent
            // constructor.
            return new ChartLegendComponent(layout, true);
        }
    }

    /**
     * Interface fields are implicitly public, static and final, so this single Factory is shared
     * by every user and cannot be replaced.
     */
    static Factory cFactory = new Factory();
}
