/*
 * Draws category data as filled areas, either plain or stacked, on a vertical category plot and
 * reports where each drawn point lies on screen. createChart builds the plot and one range axis
 * per y axis through createRangeAxis. createRenderer picks the stacked or plain renderer from the
 * flag given at construction, and updateRenderer then sets label positions, truncated area ends
 * and a format provider on that renderer. getRangeAxisBounds computes axis bounds from a dataset
 * built for the axis index, using stacked bounds when the plot is stacked. AreaPlotReporter finds
 * a point by series and point index among the plot's item entities and takes a vertex from the
 * entity's outline.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.core.api.IStackedChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.MappedEntityCollection;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Iterator;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.AreaRendererEndType;
import org.jfree.chart.renderer.category.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.util.SortOrder;

/**
 * Area plot renderer
 */
public class AreaPlotRenderer extends AbstractCategoryPlotRenderer
{

    /**
     * Flag determining whether the plot is stacked
     */
    protected boolean stacked;

    /**
     * Constructor
     *
     * @param stacked the flag determining whether the plot is stacked or not
     */
    public AreaPlotRenderer(boolean stacked)
    {
        // Read by createRenderer, updateRenderer and getRangeAxisBounds, so the renderer type, its
        // setup and the axis bounds all follow the same stacked or plain choice.
        this.stacked = stacked;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JFreeChart createChart()
    {
        CategoryAxis domainAxis = AxisFactory.createCategoryAxis();
        CategoryPlot plot = new SytalinOffsetAxisCategoryPlot(
                null,
                domainAxis,
                null,
                null);
        plot.setOrientation(PlotOrientation.VERTICAL);

        // One range axis is created for each y axis the chart type declares, and its index in this
        // loop becomes the axis index.
        int rangeAxisCount = AxisIdentifier.count(
                getChartType().getAxes(),
                AxisIdentifier.Axis.yAxis);

        for (int ct = 0; ct < rangeAxisCount; ct++)
        {
            // Axes whose index is below half the count, by integer division, go left and the rest
            // go right. With 3 axes, 3 / 2 = 1, so axis 0 is left and axes 1 and 2 are right. With
            // one axis, 1 / 2 = 0, so that axis is placed right.
            createRangeAxis(plot,
                            ct,
                            ct < rangeAxisCount / 2 ? AxisLocation.TOP_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT);
        }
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
    protected NumberAxis createRangeAxis(CategoryPlot cplot,
                                         int index,
                                         AxisLocation axisLocation)
    {
        NumberAxis rangeAxis = super.createRangeAxis(cplot,
                                                     index,
                                                     axisLocation);
        // Keeps zero inside the automatic range, so the fill that reaches down to the zero
        // baseline stays within the axis instead of being cut off.
        rangeAxis.setAutoRangeIncludesZero(true);
        return rangeAxis;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractCategoryItemRenderer createRenderer()
    {
        // The stacked renderer is chosen only when the flag is set; updateRenderer later casts the
        // renderer back to the matching class.
        if (stacked)
        {
            return new SytalinStackedAreaRenderer();
        }
        return new SytalinAreaRenderer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateRenderer(
            CategoryPlot cplot,
            int index,
            CategoryItemRenderer renderer,
            QChartDataSource data)
    {
        super.updateRenderer(
                cplot,
                index,
                renderer,
                data);
        // Labels are anchored at the item's center. In vertical plots the text of positive values
        // hangs below that point (its top center sits on the anchor) and negative values sit above
        // it; horizontal plots use center right and center left instead.
        if (getChartType().getOrientation() == I2dChartType.Orientation.Vertical)
        {
            ItemLabelPosition vertPos1 = new ItemLabelPosition(
                    ItemLabelAnchor.CENTER,
                    org.jfree.ui.TextAnchor.TOP_CENTER);
            renderer.setBasePositiveItemLabelPosition(vertPos1);
            ItemLabelPosition vertPos2 = new ItemLabelPosition(
                    ItemLabelAnchor.CENTER,
                    org.jfree.ui.TextAnchor.BOTTOM_CENTER);
            renderer.setBaseNegativeItemLabelPosition(vertPos2);
        }
        else
        {
            ItemLabelPosition vertPos1 = new ItemLabelPosition(
                    ItemLabelAnchor.CENTER,
                    org.jfree.ui.TextAnchor.CENTER_RIGHT);
            renderer.setBasePositiveItemLabelPosition(vertPos1);
            ItemLabelPosition vertPos2 = new ItemLabelPosition(
                    ItemLabelAnchor.CENTER,
                    org.jfree.ui.TextAnchor.CENTER_LEFT);
            renderer.setBaseNegativeItemLabelPosition(vertPos2);
        }
        // Both renderers from createRenderer are cast to AreaRenderer here. TRUNCATE makes the
        // area start at the first category and end at the last one, rather than extending it to
        // the plot edges.
        AreaRenderer areaRenderer = (AreaRenderer) renderer;
        areaRenderer.setEndType(AreaRendererEndType.TRUNCATE);
        // Percentage stacking and the stacked format provider apply only when the renderer is
        // stacked and the chart type offers IStackedChartType. The provider is built from the
        // plot's primary dataset, returned by cplot.getDataset() with no index.
        if (stacked && getChartType().getInterface(IStackedChartType.class) != null)
        {
            SytalinStackedAreaRenderer qStackedRenderer = (SytalinStackedAreaRenderer) renderer;
            qStackedRenderer.setRenderAsPercentages(getChartType().getInterface(IStackedChartType.class).isPercentageStacking());
            qStackedRenderer.setFormatProvider(new GeneralItemFormatProvider(
                    chart,
                    ((SytalinCategoryDataset) cplot.getDataset()),
                    getSelection()));
        }
        else
        {
            ((SytalinAreaRenderer) renderer).setFormatProvider(new GeneralItemFormatProvider(
                    chart,
                    ((SytalinCategoryDataset) cplot.getDataset()),
                    getSelection()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource data,
                                                            AxisIdentifier id)
    {
        // The dataset is built for the axis index from the given data rather than read from the
        // plot, so bounds can be computed for data that is not yet shown.
        SytalinCategoryDataset dataset = createDataset(id.getIndex(), true).createCopyWith(data);
        if (stacked)
        {
            // Stacked values add up across series, so their bounds come from a separate
            // computation over the stacked totals.
            return RendererUtilities.getStackedAreaRangeBounds(dataset);
        }
        else
        {
            return RendererUtilities.getRangeBounds(dataset);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JFreeChartReporter createChartReporter()
    {
        // The reporter receives both the JFreeChart and the chart context, and reads the chart's
        // orientation from the context.
        return new AreaPlotReporter(localChart, chart);
    }

    /**
     * Chart reporter for area plots
     */
    public static class AreaPlotReporter extends CategoryPlotReporter
    {

        /**
         * Constructor
         *
         * @param chart     the JFreeChart instance
         * @param subxChart the Sytalin chart instance
         */
        public AreaPlotReporter(JFreeChart chart, QChartContext subxChart)
        {
            super(chart, subxChart);
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("unchecked")
        @Override
        public Point2D getSeriesPointLocation(int series, int pointIndex)
        {
            // Without a MappedEntityCollection, every entity is scanned in order. The first
            // CategoryItemEntity whose row key maps to the series and whose column key maps to the
            // point index wins, and null is returned when none match.
            EntityCollection ecol = info.getEntityCollection();
            if (!(ecol instanceof MappedEntityCollection))
            {
                Iterator<ChartEntity> it = ecol.iterator();
                while (it.hasNext())
                {
                    ChartEntity entry = it.next();
                    if (entry instanceof CategoryItemEntity)
                    {
                        CategoryItemEntity cie = (CategoryItemEntity) entry;
                        int catSeries = getSeriesIndex(
                                cie.getDataset(),
                                cie.getRowKey());
                        if (series == catSeries &&
                        pointIndex == getPointIndex(
                                cie.getDataset(),
                                cie.getColumnKey()))
                        {
                            return getLocation(
                                    cie,
                                    subxChart.getChartType().getInterface(I2dChartType.class).getOrientation() == I2dChartType.Orientation.Vertical);
                        }
                    }
                }

                return null;
            }

            // A mapped collection is looked up directly by series and point index; null is
            // returned when the entry found there is not a category item.
            MappedEntityCollection mecol = (MappedEntityCollection) ecol;
            ChartEntity entry = mecol.getChartEntity(series, pointIndex);
            if (entry instanceof CategoryItemEntity)
            {
                return getLocation(
                        (CategoryItemEntity) entry,
                        subxChart.getChartType().getInterface(I2dChartType.class).getOrientation() == I2dChartType.Orientation.Vertical);
            }

            return null;
        }

        /**
         * @param cie      the category item entity
         * @param vertical the flag determining orientation
         * @return the proper coordinate
         */
        public static Point2D getLocation(CategoryItemEntity cie,
                                          boolean vertical)
        {
            // Walks the outline of the entity's area and keeps the point of the third path
            // segment. For moveTo(10,100), lineTo(10,40), lineTo(30,40) the result is (30,40).
            // With fewer segments the last one read is kept, and with none the point stays
            // (-1,-1). A SEG_CLOSE segment writes no coordinates, so it repeats the previous
            // point.
            PathIterator iterator = cie.getArea().getPathIterator(new AffineTransform());
            double[] coordinates = new double[6];
            int ct = 0;
            double x1 = -1;
            double y1 = -1;
            while (!iterator.isDone() && ct < 3)
            {
                iterator.currentSegment(coordinates);
                x1 = coordinates[0];
                y1 = coordinates[1];
                ct++;
                iterator.next();
            }

            return new SubxPoint(x1,
                                 y1);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void synchronizeWithChartDefinition()
    {
        super.synchronizeWithChartDefinition();
        CategoryPlot cplot = localChart.getCategoryPlot();
        // Ascending order draws lower row and column indexes first, so later series paint over
        // earlier ones. These are set after the base sync, so they are the values left on the
        // plot.
        cplot.setColumnRenderingOrder(SortOrder.ASCENDING);
        cplot.setRowRenderingOrder(SortOrder.ASCENDING);
    }
}
