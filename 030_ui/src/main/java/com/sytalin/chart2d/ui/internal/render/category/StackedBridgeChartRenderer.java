/*
 * Renders stacked bridge charts as a variant of the stacked bar chart renderer, with a white,
 * legend-free chart holding one offset category plot and a single range axis. It swaps in bridge
 * bar renderers, copies the chart type's connector flag onto each one, and sets ascending column
 * order during definition sync.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.iapi.StackedBridgeChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.util.SortOrder;

public class StackedBridgeChartRenderer extends StackedBarChartRenderer {
    @Override
    protected SytalinStackedBarRenderer createBarRenderer(double xOffset, double yOffset) {
        return new StackedBridgeBarRenderer(xOffset, yOffset);
    }

    @Override
    protected void updateRenderer(CategoryPlot categoryPlot, int rendererNo, CategoryItemRenderer renderer, QChartDataSource dataSource) {
        super.updateRenderer(categoryPlot, rendererNo, renderer, dataSource);
        // The cast relies on the plot's renderer at this index being a bridge renderer, as
        // createBarRenderer returns.
        StackedBridgeBarRenderer sbbr = (StackedBridgeBarRenderer) categoryPlot.getRenderer(rendererNo);
        sbbr.setDrawConnectors(getChartType().isDrawConnectors());
    }

    @Override
    protected void synchronizeWithChartDefinition() {
        super.synchronizeWithChartDefinition();
        // Runs only when the inherited stale flag is set after the superclass sync.
        if (stale) {
            localChart.getCategoryPlot().setColumnRenderingOrder(SortOrder.ASCENDING);
        }
    }

    @Override
    protected JFreeChart createChart() {
        CategoryAxis domainAxis = AxisFactory.createCategoryAxis();
        // Dataset, range axis and renderer start null; the range axis is added below at index 0.
        SytalinOffsetAxisCategoryPlot categoryPlot = new SytalinOffsetAxisCategoryPlot(null, domainAxis, null,
                null);
        categoryPlot.setDrawAxisOverDataItems(true);
        JFreeChart localChart = new JFreeChart(categoryPlot);
        localChart.setBackgroundPaint(Color.WHITE);
        localChart.removeLegend();
        createRangeAxis(categoryPlot, 0, AxisLocation.TOP_OR_LEFT);
        return localChart;
    }

    @Override
    protected StackedBridgeChartType getChartType() {
        // Throws ClassCastException if the underlying chart type is not a bridge type.
        return (StackedBridgeChartType) super.getChartType();
    }

}
