package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.api.IStatisticalChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;

/**
 * Common class for all 2D Chart stat plots
 */
public abstract class AbstractStatisticalCategoryPlotRenderer extends AbstractCategoryPlotRenderer
{

    /**
     * {@inheritDoc}
     */
    @Override
    protected SytalinCategoryDataset createDataset(int axisIndex,
                                                    boolean initial)
    {
        // The initial flag is not used here; every axis index gets a statistical dataset built
        // from the shared dataset map.
        return new StatisticalCategoryDataset(
                chart,
                datasetMap,
                axisIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JFreeChart createChart()
    {
        CategoryAxis domainAxis = AxisFactory.createCategoryAxis();
        // The plot starts with no dataset, range axis or renderer; the range axes are added by the
        // loop below.
        CategoryPlot plot = new SytalinCategoryPlot(
                null,
                domainAxis,
                null,
                null);
        plot.setOrientation(PlotOrientation.VERTICAL);

        int rangeAxisCount = AxisIdentifier.count(
                getChartType().getAxes(),
                AxisIdentifier.Axis.yAxis);

        for (int ct = 0; ct < rangeAxisCount; ct++)
        {
            // The first half of the range axes (integer division, at least one) go on the left and
            // the rest on the right. With 3 axes, 3 / 2 = 1, so axis 0 is left and axes 1 and 2 are
            // right. A single axis goes on the left.
            createRangeAxis(plot,
                            ct,
                            ct < Math.max(1, rangeAxisCount / 2) ? AxisLocation.TOP_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT);
        }
        // The chart has no title and no legend.
        return new JFreeChart(
                null,
                null,
                plot,
                false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected abstract StatisticalRenderer createRenderer();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateRenderer(
            CategoryPlot cplot,
            int axisIndex,
            CategoryItemRenderer renderer,
            QChartDataSource data)
    {
        // The base class runs first, so the label positions set below override any it applied.
        super.updateRenderer(
                cplot,
                axisIndex,
                renderer,
                data);
        // Labels sit outside the bar end, on the side the value points to: above or below when
        // vertical, right or left when horizontal.
        if (getChartType().getOrientation() == I2dChartType.Orientation.Vertical)
        {
            ItemLabelPosition vertPos1 = new ItemLabelPosition(
                    ItemLabelAnchor.OUTSIDE12,
                    org.jfree.ui.TextAnchor.BOTTOM_CENTER);
            renderer.setBasePositiveItemLabelPosition(vertPos1);
            ItemLabelPosition vertPos2 = new ItemLabelPosition(
                    ItemLabelAnchor.OUTSIDE6,
                    org.jfree.ui.TextAnchor.TOP_CENTER);
            renderer.setBaseNegativeItemLabelPosition(vertPos2);
        }
        else
        {
            ItemLabelPosition vertPos1 = new ItemLabelPosition(
                    ItemLabelAnchor.OUTSIDE3,
                    org.jfree.ui.TextAnchor.CENTER_LEFT);
            renderer.setBasePositiveItemLabelPosition(vertPos1);
            ItemLabelPosition vertPos2 = new ItemLabelPosition(
                    ItemLabelAnchor.OUTSIDE9,
                    org.jfree.ui.TextAnchor.CENTER_RIGHT);
            renderer.setBaseNegativeItemLabelPosition(vertPos2);
        }
        // Error bars are switched on the renderer of the axisIndex being updated. The cast
        // relies on createRenderer returning a StatisticalRenderer.
        if(chart.getChartType() instanceof IStatisticalChartType)
        {
            ((StatisticalRenderer) renderer)
                    .setShowCrossErrorBars(((IStatisticalChartType)chart.getChartType()).isUseErrorBars());
        }
    }

    /**
     * Renderer interface for the chart's statistical elements
     */
    public interface StatisticalRenderer extends CategoryItemRenderer
    {

        /**
         * Sets whether error bars are visible
         *
         * @param visible the flag
         */
        void setShowCrossErrorBars(boolean visible);

        /**
         * @return whether error bars are visible
         */
        boolean isShowCrossErrorBars();

    }
}
