/*
 * Adapts a chart data source into a JFreeChart XY dataset for a radar chart and draws it on a
 * polar plot. Each point index becomes an evenly spaced angle. The plot replaces its own angular
 * gridlines with one tick per data point, labelled with that point's label. createChart builds the
 * range axis, an empty dataset and the plot. On each draw, RadarPolarPlot.drawGridlines reads the
 * points, angles and labels back from whatever dataset the plot then holds.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.ui.iapi.QChartDataset;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.render.xy.PolarPlotRenderer;
import com.sytalin.chart2d.ui.internal.render.xy.SytalinPolarItemRenderer;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.renderer.PolarItemRenderer;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class RadarPlotRenderer extends PolarPlotRenderer {

    /**
     * Points become angles in degrees (the x values), and per-series values at category index 0
     * become radii (the y values); without a source it reports zero series and points.
     */
    public static class RadarCategoryDataset extends AbstractXYDataset implements QChartDataset {

        protected QChartDataSource subxChart;
        protected double factor;

        public RadarCategoryDataset createCopyWith(QChartDataSource dataSource) {

            RadarCategoryDataset rval = new RadarCategoryDataset();
            rval.subxChart = dataSource;
            // An equal angular step per point, e.g. 4 points gives 90 degrees each; a point count
            // of zero gives an infinite factor, since this is floating-point division.
            rval.factor = 360.0 / dataSource.getPointCount();
            rval.fireDatasetChanged();
            return rval;
        }

        public int getSeriesCount() {
            return subxChart != null ? subxChart.getSeriesCount() : 0;
        }

        public int getPointCount() {
            return subxChart != null ? subxChart.getPointCount() : 0;
        }

        public String getPointLabel(int point) {
            return subxChart.getPointLabel(point);
        }

        public double getPointAngle(int point) {
            return convertToPolarAngle((double) (point) * factor);
        }

        public static double convertToPolarAngle(double axisAngle) {
            // Worked example: axis angle 0 becomes 450 and axis angle 90 becomes 360, so
            // increasing point indexes move the opposite way round the plot.
            return 450 - axisAngle; // mirrored and shifted by 90 degrees
        }

        public Comparable getSeriesKey(int series) {
            return subxChart.getSeriesLabel(series);
        }

        public int getItemCount(int series) {
            return getPointCount();
        }

        public Number getX(int series, int item) {
            return getPointAngle(item);
        }

        public Number getY(int series, int item) {
            // Only category index 0 is read; a value equal to Double.MIN_VALUE is returned as
            // null, so no item is plotted for it.
            double value = subxChart.getValueAt(series, 0, item);
            if (value == Double.MIN_VALUE)
                return null;
            return new Double(value);
        }
    }

    protected JFreeChart createChart() {
        NumberAxis rangeAxis = AxisFactory.createNumberAxis();

        rangeAxis.setAxisLineVisible(true);
        rangeAxis.setTickMarksVisible(false);
        rangeAxis.setTickLabelInsets(new RectangleInsets(0, 0, 0, 0));
        // The dataset starts with no source, so it reports zero series and points until the plot
        // gets another dataset.
        PolarPlot polarPlot = new RadarPolarPlot(new RadarCategoryDataset(), rangeAxis, new SytalinPolarItemRenderer());
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, polarPlot, false);

        return chart;
    }

    protected void synchronizeWithChartData(QChartDataSource subxData) {
        super.synchronizeWithChartData(subxData);
    }

    public static class RadarPolarPlot extends PolarPlot {

        /**
         * Constructs a polar plot.
         *
         * @param dataset  the dataset (null permitted).
         * @param axis     the value axis (null permitted).
         * @param renderer the renderer (null permitted).
         */
        public RadarPolarPlot(
                RadarCategoryDataset dataset,
                ValueAxis axis,
                PolarItemRenderer renderer) {

            super(dataset, axis, renderer);

        }

        /**
         * Draws the gridlines for the plot, if they are visible.
         *
         * @param g2          the graphics device.
         * @param dataArea    the data area.
         * @param angularTicks Angular ticks
         * @param radialTicks Radial ticks
         */
        protected void drawGridlines(
                Graphics2D g2, Rectangle2D dataArea, List angularTicks,
                List radialTicks) {
            // The ticks passed in are discarded, and one tick is added per data point from the
            // last index down to 0, each with its point label.
            angularTicks.clear();
            RadarCategoryDataset dataset = (RadarCategoryDataset) getDataset();
            int cnt = dataset.getPointCount();
            for (int i = cnt - 1; i >= 0; --i)
                angularTicks.add(new NumberTick(new Double(dataset.getPointAngle(i)), dataset.getPointLabel(i),
                        computeAnchor(dataset.getPointAngle(i)), TextAnchor.CENTER, 0.0));
            super.drawGridlines(g2, dataArea, angularTicks, radialTicks);
        }

        /**
         * Radial zooming is turned off for this plot.
         */
        public boolean isRangeZoomable() {
            return false;
        }

        private TextAnchor computeAnchor(double angle) {
            TextAnchor rval = TextAnchor.CENTER;
            // Undoes convertToPolarAngle to recover the axis angle, then picks the anchor from
            // eight 45-degree sectors centred on multiples of 45; e.g. polar 360 gives axis angle
            // 90, which selects BOTTOM_CENTER.
            angle = 450 - angle;

            if ((angle <= 22.5) || (angle >= 337.5))
                rval = TextAnchor.CENTER_LEFT;
            else if ((angle > 22.5) && (angle <= 67.5))
                rval = TextAnchor.BOTTOM_LEFT;
            else if ((angle > 67.5) && (angle <= 112.5))
                rval = TextAnchor.BOTTOM_CENTER;
            else if ((angle > 112.5) && (angle <= 157.5))
                rval = TextAnchor.BOTTOM_RIGHT;
            else if ((angle > 157.5) && (angle <= 202.5))
                rval = TextAnchor.CENTER_RIGHT;
            else if ((angle > 202.5) && (angle <= 247.5))
                rval = TextAnchor.TOP_RIGHT;
            else if ((angle > 247.5) && (angle <= 292.5))
                rval = TextAnchor.TOP_CENTER;
            else if ((angle > 292.5) && (angle <= 337.5))
                rval = TextAnchor.TOP_LEFT;

            return rval;
        }
    }
}
