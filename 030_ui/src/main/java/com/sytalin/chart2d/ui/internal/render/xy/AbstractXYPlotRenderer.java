package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.QChartLabelFormat;
import com.sytalin.chart.core.api.axis.Q2DAxisFormat;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IHasDataLabels;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasXYValueLabels;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.iapi.JFreeChart2DType;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.sytalin.chart2d.ui.internal.render.JFreeChartRenderer;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.util.ArrayList;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Renderer for XY plots.
 *  
 */
public abstract class AbstractXYPlotRenderer extends JFreeChartRenderer implements IChartRenderer.IRangeAxisBoundsProvider, IChartRenderer.IDomainAxisBoundsProvider {

    /**
     * Synchronizes the chart definition and the JFreeChart component. Overrides
     * <code>JFreeChartRenderer</code> implementation, which is called after updating the plot orientation.
     * 
     */
    @Override
    protected void synchronizeWithChartDefinition() {
        // The orientation is only reapplied when the renderer is stale. Otherwise the plot keeps
        // its current orientation.
        XYPlot plot = localChart.getXYPlot();
        if (stale) {
            // Update the orientation of the plot.
            if (getChartType().getOrientation() == I2dChartType.Orientation.Vertical) {
                plot.setOrientation(PlotOrientation.VERTICAL);
            } else {
                plot.setOrientation(PlotOrientation.HORIZONTAL);
            }
        }
        // This runs after the orientation is set, so the base synchronization works on the
        // already-oriented plot.
        super.synchronizeWithChartDefinition();
    }

    /**
     * Synchronizes the chart data and the JFreeChart component. Overrides <code>JFreeChartRenderer</code>
     * implementation, which is called before calling this one. The renderers are updated here.
     * 
     * @param dataSource
     *            The Sytalin data source.
     */
    @Override
    protected void synchronizeWithChartData( QChartDataSource dataSource ) {
        // Call default synchronization.
        super.synchronizeWithChartData(dataSource);

        // The base synchronization runs first, so the plot is already updated for this data source
        // before its renderers are configured.
        XYPlot plot = localChart.getXYPlot();

        // Update the renderers.
        updateRenderers(plot, dataSource);
    }

    /**
     * Updates the renderers for all the series.
     * 
     * @param plot
     *            The <code>XYPlot</code> hosting the renderers.
     * @param dataSource
     *            The Sytalin data source.
     */
    protected void updateRenderers( XYPlot plot, QChartDataSource dataSource ) {
        // Only renderer 0 is updated here. Subclasses with several renderers override this to
        // cover the others.
        updateRenderer(plot.getRenderer(), plot, 0, dataSource);
    }

    /**
     * Updates the renderer of a given index.
     * 
     * @param renderer
     *            The renderer which should be updated.
     * @param plot
     *            The plot which hosts the renderer.
     * @param renderIndex
     *            The renderer index.
     * @param dataSource
     *            The Sytalin data source.
     */
    protected void updateRenderer( XYItemRenderer renderer, XYPlot plot, int renderIndex,
            final QChartDataSource dataSource ) {
        // Show data labels if the option is set.
        final IHasDataLabels dataLabelChartType = getChartType().getInterface(
                IHasDataLabels.class);

        // Labels stay hidden for thumbnails and for chart types without IHasDataLabels, whatever
        // the label option says.
        if (dataLabelChartType != null && dataLabelChartType.isShowLabels() && !isThumbnail) {
            // Show the labels.
            renderer.setBaseItemLabelsVisible(true);

            // Update the font and color of the labels.
            QChartLabelFormat format = chart.getChartDefinition().getChartLabelFormat();
            // Font and paint apply to every renderer. Background and border line settings apply
            // only to QItemLabelRenderer below.
            renderer.setBaseItemLabelFont(FontUtilities.getFont(format));
            renderer.setBaseItemLabelPaint(format.getForegroundColor());

            // Set the item label generator.
            renderer.setBaseItemLabelGenerator(new XYItemLabelGenerator() {

                // The generator holds on to this dataSource and chart type. It builds each label
                // on demand, so the multiline flag is read at label time.
                @Override
                public String generateLabel( XYDataset dataset, int seriesIndex, int item ) {
                    // Assemble the label from the different customized elements.
                    String[] elements = getSeriesPointLabelElements(dataSource, seriesIndex, item);

                    final boolean multiline = dataLabelChartType.isMultilineLabel();
                    return RendererUtilities.assembleSeriesPointLabel(elements, multiline);
                }
            });

            // Update the format of the item label.
            if (renderer instanceof QItemLabelRenderer) {
                // Other renderer types get font and paint only.
                QItemLabelRenderer renderer2 = (QItemLabelRenderer) renderer;
                renderer2.setItemLabelBackground(format.getBackgroundColor());
                renderer2.setItemLabelLinePaint(format.getLineStyle().getColor());
                renderer2.setItemLabelLineStroke(format.getLineStyle().getLineStroke());
            }
        } else {
            // Hide the labels.
            renderer.setBaseItemLabelsVisible(false);
        }

        // Update the visible series.
        int numberOfSeries = dataSource.getSeriesCount();
        // Series are addressed by position in the data source. Each one gets its style first and
        // then its visibility flag.
        for (int i = 0; i < numberOfSeries; i++) {
            // Get the style of the series.
            QGeneralSeriesFormat seriesFormat = chart.getSeriesFormat(i).getInterface(
                    QGeneralSeriesFormat.class);
            // The base hook does nothing. Subclasses apply the actual series style.
            synchronizeSeriesStyle(renderer, i, seriesFormat);

            // Update the visibility of the series.
            renderer.setSeriesVisible(i, seriesFormat.isVisible());
        }
    }

    /**
     * Updates the style of a series.
     * 
     * @param renderer
     *            The renderer.
     * @param seriesIndex
     *            The series index.
     * @param seriesFormat
     *            Contains the style of the series.
     */
    protected void synchronizeSeriesStyle( XYItemRenderer renderer, int seriesIndex,
            QGeneralSeriesFormat seriesFormat ) {
        // Style is handled in subclasses, which have more information.
    }

    /**
     * Synchronizes the axes. Overrides <code>JFreeChartRenderer</code> implementation.
     * 
     * @param dataSource
     *            The Sytalin data source.
     */
    @Override
    protected void synchronizeAxes( QChartDataSource dataSource ) {
        XYPlot plot = localChart.getXYPlot();

        // Update all the axes.
        synchronizeAxes(plot, dataSource);
    }

    /**
     * Updates the domain and range axes in a <code>XYPlot</code>. Derived classes can change this to
     * handle more than one domain/range axis.
     * 
     * @param plot
     *            The plot which hosts the axes.
     * @param dataSource
     *            The Sytalin data source.
     */
    protected void synchronizeAxes( XYPlot plot, QChartDataSource dataSource ) {
        // Only the primary domain and range axes are handled. Subclasses override this for
        // additional axes.
        synchronizeAxisStyle(plot.getDomainAxis(), AxisIdentifier.cXAxis);
        synchronizeAxisStyle(plot.getRangeAxis(), AxisIdentifier.cYAxis);
    }

    @Override
    protected void synchronizeAxis( Axis jAxis, AxisIdentifier axisId, Q2DAxisFormat format ) {
        // Call the default synchronization.
        super.synchronizeAxis(jAxis, axisId, format);

        // Update the grid lines.
        XYPlot plot = localChart.getXYPlot();
        // A null grid stroke means no line is drawn. Gridlines show only if the primary grid is
        // enabled and a stroke exists.
        XDrawLineStyle gridStyle = format.getGridLineStyle();
        if (axisId.matches(AxisIdentifier.cXAxis)) {
            plot.setDomainGridlinesVisible(format.isShowPrimaryGrid() && gridStyle.getLineStroke() != null);
            // The paint is set even when the lines are hidden.
            plot.setDomainGridlinePaint(gridStyle.getColor());
            // A null stroke leaves the plot's previous gridline stroke in place.
            if (gridStyle.getLineStroke() != null) {
                plot.setDomainGridlineStroke(gridStyle.getLineStroke());
            }
        } else if (axisId.matches(AxisIdentifier.cYAxis)) {
            // This applies the same rule as the domain axis: visible only with the primary grid
            // enabled and a non-null stroke.
            plot.setRangeGridlinesVisible(format.isShowPrimaryGrid() && gridStyle.getLineStroke() != null);
            plot.setRangeGridlinePaint(gridStyle.getColor());
            if (gridStyle.getLineStroke() != null) {
                plot.setRangeGridlineStroke(gridStyle.getLineStroke());
            }
        }
    }

    @Override
    protected Axis getAxis( AxisIdentifier axisId ) {
        // Any identifier that is not the X axis is treated as a range axis and looked up by its
        // index.
        if (axisId.matches(AxisIdentifier.cXAxis)) {
            // Domain axis.
            return localChart.getXYPlot().getDomainAxis();
        } else {
            // Range axis.
            return localChart.getXYPlot().getRangeAxis(axisId.getIndex());
        }
    }

    @Override
    protected void setAxis( AxisIdentifier axisId, Axis jAxis ) {
        // The axis must be a ValueAxis, since both branches cast to it. Non-X identifiers replace
        // the range axis at their index.
        if (axisId.matches(AxisIdentifier.cXAxis)) {
            // Domain axis.
            localChart.getXYPlot().setDomainAxis((ValueAxis) jAxis);
        } else {
            // Range axis.
            localChart.getXYPlot().setRangeAxis(axisId.getIndex(), (ValueAxis) jAxis);
        }
    }

    /**
     * Creates the <code>JFreeChartReporter</code> to be used with this renderer.
     * 
     * @return A <code>JFreeChartReporter</code> or one of its derived classes.
     */
    @Override
    protected JFreeChartReporter createChartReporter() {
        // The reporter is bound to this renderer's local chart and chart context.
        return new XYPlotReporter(localChart, chart);
    }

    /**
     * Obtains an array of elements to be used for customizing the label of a series point.
     * 
     * @param dataSource
     *            The Sytalin data source.
     * @param seriesIndex
     *            The index of the series.
     * @param itemIndex
     *            The index of an item of the series.
     * @return An array of string elements to be assembled into the label.
     */
    @Override
    protected String[] getSeriesPointLabelElements( QChartDataSource dataSource, int seriesIndex, int itemIndex ) {
        // Get the single elements of the label.
        ArrayList<String> elements = CollectionUtilities.createArrayList();

        // Check if the series name should be added.
        JFreeChart2DType chartType = getChartType();
        // The elements are collected in a fixed order: series name, then X/Y values, then
        // expression. The label assembler receives them in that order.
        if (chartType instanceof IHasNameLabels && ((IHasNameLabels) chartType).isNameLabel()) {
            elements.add(dataSource.getSeriesLabel(seriesIndex));
        }

        // Check if the X/Y values should be added.
        if (chartType instanceof IHasXYValueLabels) {
            IHasXYValueLabels xyChartType = (IHasXYValueLabels) chartType;
            boolean xValues = xyChartType.isShowXValueLabel();
            boolean yValues = xyChartType.isShowYValueLabel();
            // Value index 0 is X and 1 is Y. When both are enabled they form one element, for
            // example "(3, 5)", rather than two separate ones.
            if (xValues && yValues) {
                // Show x,y in parenthesis.
                elements.add("(" + dataSource.getValueLabel(seriesIndex, 0, itemIndex) + ", " + dataSource.getValueLabel(seriesIndex, 1, itemIndex) + ")");
            } else if (xValues) {
                elements.add(dataSource.getValueLabel(seriesIndex, 0, itemIndex));
            } else if (yValues) {
                elements.add(dataSource.getValueLabel(seriesIndex, 1, itemIndex));
            }
        }

        // Check if the expression should be added.
        if (chartType instanceof IHasExpressionLabels) {
            final IHasExpressionLabels expressionLabelChartType = (IHasExpressionLabels) chartType;
            // The expression label is added only when the flag is set and an expression is
            // defined.
            if (expressionLabelChartType.isExpressionLabel() && expressionLabelChartType.getDataLabelExpression() != null) {
                elements.add(dataSource.getExpressionLabel(seriesIndex, itemIndex));
            }
        }

        // If no label parts are enabled, this returns an empty array.
        return elements.toArray(new String[elements.size()]);
    }

}
