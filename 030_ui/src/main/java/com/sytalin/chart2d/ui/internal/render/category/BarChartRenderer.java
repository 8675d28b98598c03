/*
 * Draws category data as bars, optionally with 3D depth, on a vertical category plot and reports
 * the position of each drawn bar. createChart builds the plot and its range axes, each of which is
 * forced to include zero. updateRenderer turns the chart type's rotation, elevation and depth into
 * x and y offsets, and puts a new bar renderer on the plot when those offsets change. The
 * inherited label and error-bar setup then runs on that renderer. synchronizeWithChartDefinition
 * sets the drawing order by orientation when the definition is stale. Bar3DChartReporter finds a
 * bar's entity by series and point index and derives a point from its outline.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.core.iapi.AbstractBarChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.MappedEntityCollection;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;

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
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.util.SortOrder;

/**
 * Bar chart renderer.
 */
public class BarChartRenderer extends AbstractStatisticalCategoryPlotRenderer
{

    /**
     * {@inheritDoc}
     */
    @Override
    protected StatisticalRenderer createRenderer()
    {
        // Must be a StatisticalRenderer because the inherited updateRenderer casts to it to switch
        // error bars; updateRenderer here also casts it to SytalinBarRenderer.
        return new SytalinBarRenderer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractBarChartType getChartType()
    {
        // Narrows the chart type so bar settings such as orientation can be read; any other chart
        // type fails here with a ClassCastException.
        return (AbstractBarChartType) super.getChartType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JFreeChartReporter createChartReporter()
    {
        return new Bar3DChartReporter(localChart, chart);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JFreeChart createChart()
    {
        CategoryAxis domainAxis = AxisFactory.createCategoryAxis();
        SytalinOffsetAxisCategoryPlot plot = new SytalinOffsetAxisCategoryPlot(
                null,
                domainAxis,
                null,
                null);
        plot.setDrawAxisOverDataItems(true);
        plot.setOrientation(PlotOrientation.VERTICAL);

        int rangeAxisCount = AxisIdentifier.count(
                getChartType().getAxes(),
                AxisIdentifier.Axis.yAxis);

        for (int ct = 0; ct < rangeAxisCount; ct++)
        {
            // Axes are split at half the count using integer division. With 2 axes, axis 0 goes
            // left and axis 1 goes right; with one axis, 1 / 2 = 0, so that axis goes right.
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
        // Zero is kept inside the automatic range so that the bars' base line stays visible.
        rangeAxis.setAutoRangeIncludesZero(true);
        return rangeAxis;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void synchronizeWithChartDefinition()
    {
        // The rendering order is set only while the definition is stale, and before super runs.
        // Horizontal bars draw rows and columns in descending order and vertical bars in ascending
        // order.
        if (stale)
        {
            CategoryPlot cplot = localChart.getCategoryPlot();
            if (getChartType().getOrientation() == I2dChartType.Orientation.Horizontal)
            {
                cplot.setRowRenderingOrder(SortOrder.DESCENDING);
                cplot.setColumnRenderingOrder(SortOrder.DESCENDING);
            }
            else
            {
                cplot.setRowRenderingOrder(SortOrder.ASCENDING);
                cplot.setColumnRenderingOrder(SortOrder.ASCENDING);
            }
        }
        super.synchronizeWithChartDefinition();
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
        //first, check whether the renderer should change
        IGenericBarType sup = getChartType().getInterface(IGenericBarType.class);
        // Chart types without IGenericBarType keep the current renderer and skip the offset step
        // entirely.
        if (sup != null)
        {
            double xOff;
            double yOff;
            if (sup.getOrientation() == I2dChartType.Orientation.Horizontal)
            {
                // Offset = sin(angle in degrees) × depth × 4. For a vertical bar with rotation 30
                // and depth 5, xOff = 0.5 × 5 × 4 = 10, and an elevation of 90 gives yOff = 1 × 5
                // × 4 = 20. Horizontal bars swap which angle feeds which axis.
                yOff = Math.sin(sup.getRotation() * Math.PI / 180) * sup.getDepth() * 4;
                xOff = Math.sin(sup.getElevation() * Math.PI / 180) * sup.getDepth() * 4;
            }
            else
            {
                xOff = Math.sin(sup.getRotation() * Math.PI / 180) * sup.getDepth() * 4;
                yOff = Math.sin(sup.getElevation() * Math.PI / 180) * sup.getDepth() * 4;
            }
            SytalinBarRenderer barRenderer = (SytalinBarRenderer) renderer;
            // Offsets reach the renderer only through its constructor here, so a change in either
            // one means building a new renderer and setting it on the plot at this index. The
            // exact double comparison treats any difference at all as a change.
            if (xOff != barRenderer.getXOffset() || yOff != barRenderer.getYOffset())
            {
                barRenderer = new SytalinBarRenderer(
                        xOff,
                        yOff);
                cplot.setRenderer(
                        index,
                        barRenderer);
            }
            // A zero item margin leaves no gap between the bars of one category. Reassigning
            // renderer makes the inherited setup below act on the renderer now on the plot rather
            // than on the one it replaced.
            barRenderer.setItemMargin(0.0);
            renderer = barRenderer;
        }

        // Runs after any renderer swap, so labels and error bars are set on the current renderer;
        // the format provider set next uses the dataset at this same index.
        super.updateRenderer(
                cplot,
                index,
                renderer,
                data);
        ((SytalinBarRenderer) renderer).setFormatProvider(new GeneralItemFormatProvider(
                chart,
                (SytalinCategoryDataset) cplot.getDataset(index),
                getSelection()));
    }

    /**
     * Chart reporter for Bar3D charts
     */
    public static class Bar3DChartReporter extends CategoryPlotReporter
    {

        /**
         * Constructor
         *
         * @param chart     the JFreeChart instance
         * @param subxChart the Sytalin chart instance
         */
        public Bar3DChartReporter(
                JFreeChart chart,
                QChartContext subxChart)
        {
            super(chart, subxChart);
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("unchecked")
        @Override
        public Point2D getSeriesPointLocation(int series,
                                              int pointIndex)
        {
            // Without a MappedEntityCollection, all entities are scanned and the first category
            // item matching both series and point index wins; null is returned when none match.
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
            // returned when the entry is not a category item.
            MappedEntityCollection mecol = (MappedEntityCollection) ecol;
            ChartEntity entry = mecol.getChartEntity(
                    series,
                    pointIndex);
            if (entry instanceof CategoryItemEntity)
            {
                return getLocation(
                        (CategoryItemEntity) entry,
                        subxChart.getChartType().getInterface(I2dChartType.class).getOrientation() == I2dChartType.Orientation.Vertical);
            }

            return null;
        }

        /**
         * @param cie      the category item entity to get points from
         * @param vertical the flag determining orientation type
         * @return the proper coordinate
         */
        public static Point2D getLocation(CategoryItemEntity cie,
                                          boolean vertical)
        {
            // x1 and y1 take the first point and y2 takes the second segment's y. At each
            // SEG_CLOSE, x2 takes coordinates[0], which still holds the last vertex before the
            // close because that segment writes no coordinates. A first coordinate that is exactly
            // -1 counts as unset. For moveTo(10,100), lineTo(10,40), lineTo(30,40),
            // lineTo(30,100), close, this gives x1 = 10, y1 = 100, y2 = 40 and x2 = 30.
            PathIterator iterator = cie.getArea().getPathIterator(new AffineTransform());
            double[] coordinates = new double[6];
            double x1 = -1;
            double y1 = -1;
            double x2 = -1;
            double y2 = -1;
            while (!iterator.isDone())
            {
                int segment = iterator.currentSegment(coordinates);
                //first preferably four coordinates:
                if (x1 == -1)
                {
                    x1 = coordinates[0];
                }
                else
                {
                    if (segment == PathIterator.SEG_CLOSE)
                    {
                        x2 = coordinates[0];
                    }
                }
                if (y1 == -1)
                {
                    y1 = coordinates[1];
                }
                else
                {
                    if (y2 == -1)
                    {
                        y2 = coordinates[1];
                    }
                }
                iterator.next();
            }

            // Vertical bars give the middle of x1 and x2 at y2, which is (20,40) in that example.
            // Horizontal bars give x2 at the middle of y1 and y2, which is (30,70). Without a
            // SEG_CLOSE, x2 stays -1.
            if (vertical)
            {
                return new Point2D.Double((x1 + x2) / 2, y2);
            }
            else
            {
                return new Point2D.Double(x2, (y1 + y2) / 2);
            }
        }
    }

}
