/*
 * Adapts a chart data source to a JFreeChart bubble chart, where value offsets 0, 1 and 2 of each
 * point supply x, y and bubble size. The inner Dataset reads those values, treats the
 * Double.MIN_VALUE marker as a missing value, and computes axis bounds padded by half of each
 * bubble's absolute size unless the source already carries axis bounds. createChart installs an
 * empty Dataset; synchronizeWithChartData later swaps in one built over the current data.
 * updateRenderer then gives the bubble renderer a format provider. The reporter builds "(x, y,
 * size)" tooltips, and getSeriesPointLabelElements assembles point labels from the chart type's
 * label flags.
 */
package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.core.iapi.BubbleChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.RangeInfoDataset;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.DomainInfo;
import org.jfree.data.Range;
import org.jfree.data.xy.AbstractXYZDataset;

/**
 * Renders a bubble chart from chart data.
 */

public class BubbleChartRenderer extends AbstractXYPlotRenderer {

    /**
     * Builds hover tooltips for individual bubbles; any point that is not over a data item yields
     * a null tooltip.
     */
    public class BubbleChartReporter extends
            XYPlotReporter {
        protected BubbleChartReporter(JFreeChart chart, QChartContext subxChart) {
            super(chart, subxChart);
        }

        @Override
        public String getToolTipText(Point point) {
            // The lookup uses the plot's rendering info, so it only finds an entity after the
            // chart has been drawn; empty space or a non-item entity such as an axis leaves text
            // null.
            ChartEntity entity = info.getEntityCollection().getEntity(
                    point.getX(), point.getY());
            String text = null;
            if (entity instanceof XYItemEntity) {
                XYItemEntity xyie = (XYItemEntity) entity;
                int series = xyie.getSeriesIndex();
                int item = xyie.getItem();
                Number xVal = xyie.getDataset().getX(series, item);
                Number yVal = xyie.getDataset().getY(series, item);
                // XYDataset has no z accessor, so this cast relies on the plot holding this
                // renderer's Dataset, as createChart and synchronizeWithChartData arrange.
                Number zVal = ((Dataset) xyie.getDataset()).getZ(series, item);
                INumberFormat xFormat = null, yFormat = null;
                // The entity's series index is passed to the chart context as it is, so it is
                // treated as a chart series index.
                ISeriesFormat seriesFormat = subxChart.getSeriesFormat(series);
                if (seriesFormat instanceof QGeneralSeriesFormat) {
                    int axis = ((QGeneralSeriesFormat) seriesFormat)
                            .getAxisIndex();

                    // The y format comes from the Y axis that the series is assigned to, and the x
                    // format from the single X axis; both stay null unless the series format is a
                    // QGeneralSeriesFormat and the axis format is numeric.
                    IAxisFormat axisFormat = subxChart.getChartType()
                            .getAxisFormat(AxisIdentifier.getYAxis(axis));
                    if (axisFormat instanceof QNumberAxisFormat) {
                        yFormat = ((QNumberAxisFormat) axisFormat)
                                .getNumberFormat();
                    }
                    axisFormat = subxChart.getChartType().getAxisFormat(
                            AxisIdentifier.cXAxis);
                    if (axisFormat instanceof QNumberAxisFormat)
                        xFormat = ((QNumberAxisFormat) axisFormat)
                                .getNumberFormat();
                }

                // Missing values print as empty text, so a point with no y shows as "(3, , 5)".
                String x = "", y = "", z = "";
                if (xVal != null)
                    x = xFormat != null ? xFormat.format(xVal.doubleValue())
                            : xVal.toString();
                if (yVal != null)
                    y = yFormat != null ? yFormat.format(yVal.doubleValue())
                            : yVal.toString();
                // The bubble size has no axis of its own, so it reuses the series' y number
                // format.
                if (zVal != null)
                    z = yFormat != null ? yFormat.format(zVal.doubleValue())
                            : zVal.toString();
                // For example, x=1.5, y=20 and size 4 with no numeric axis formats gives the HTML
                // prefix followed by "(1.5, 20, 4)".
                text = getHTMLPrefix() + "(" + x + ", " + y + ", " + z + ")";
            }
            return text;
        }

    }

    /**
     * Provides an XYZ view over a chart data source, with one series per chart series and all
     * items read directly from the source on each call.
     */
    private class Dataset extends AbstractXYZDataset implements DomainInfo,
            RangeInfoDataset {

        /**
         * A null source makes the dataset report zero series.
         */
        QChartDataSource subxChart;

        /**
         * Leaves the source null, giving an empty dataset that createChart can install before any
         * data exists.
         */
        public Dataset() {
            super();
        }

        public Dataset(QChartDataSource data) {
            this.subxChart = data;
        }

        /**
         * Returns a new dataset over the given data instead of changing this one, so the plot sees
         * a different dataset object after each update.
         */
        public Dataset createCopyWith(QChartDataSource data) {
            return new Dataset(data);
        }

        @Override
        public int getSeriesCount() {
            return subxChart != null ? subxChart.getSeriesCount() : 0;
        }

        @Override
        public int getItemCount(int series) {
            // Every series reports the source's total point count, so the series argument is not
            // consulted.
            return subxChart != null
                    ? subxChart.getPointCount() : 0;
        }

        @Override
        public Comparable<?> getSeriesKey(int series) {
            return subxChart.getSeriesLabel(series);
        }

        /**
         * The source marks missing values with Double.MIN_VALUE, the smallest positive double;
         * only that exact value becomes null, and zero and negative values pass through.
         */
        private Number getValue(int series, int seriesoffset, int item) {
            double value = subxChart.getValueAt(series, seriesoffset, item);
            if (value == Double.MIN_VALUE)
                return null;
            else
                return new Double(value);
        }

        /**
         * Offset 2 holds the bubble size; offsets 0 and 1 hold x and y.
         */
        public Number getZ(int series, int item) {
            return getValue(series, 2, item);
        }

        @Override
        public Number getX(int series, int item) {
            return getValue(series, 0, item);
        }

        @Override
        public Number getY(int series, int item) {
            return getValue(series, 1, item);
        }

        /**
         * Returns null when either bound is infinite; the includeInterval flag is passed along but
         * never changes the result.
         */
        public Range getRangeBounds(boolean includeInterval) {
            double minimum = getRangeLowerBound(includeInterval);
            double maximum = getRangeUpperBound(includeInterval);
            if (Double.isInfinite(minimum) || Double.isInfinite(maximum)) {
                return null;
            } else {
                return new Range(minimum, maximum);
            }
        }

        /**
         * Uses the known axis bounds when available, otherwise scans the data.
         */
        public double getRangeLowerBound(boolean includeInterval) {
            // Stored Y axis bounds take precedence over scanning the data, so the padding by
            // bubble size applies only when the source has no bounds info.
            if (subxChart != null && subxChart.getAxisBoundsInfo() != null) {
                return subxChart.getAxisBoundsInfo().getAxisBounds(
                        AxisIdentifier.cYAxis).lowerBound;
            } else {
                return findRangeLowerBound();
            }
        }

        @Override
        public double findRangeLowerBound() {
            int numSeries = getSeriesCount();
            // Starts at Double.MAX_VALUE, and falls back to 0.0 if no point has a y value.
            double curMin = Double.MAX_VALUE;
            for (int s = 0; s < numSeries; s++) {
                int numItems = getItemCount(s);
                for (int i = 0; i < numItems; i++) {
                    Number y = getY(s, i);
                    Number z = getZ(s, i);

                    if (y != null) {

                        double bottom = y.doubleValue();
                        // The bubble extends half its size below its centre, so y=10 with size 4
                        // gives a bottom of 8; the absolute value makes a negative size widen the
                        // range too.
                        if (z != null)
                            bottom -= Math.abs(z.doubleValue()) / 2;

                        if (bottom < curMin) {
                            curMin = bottom;
                        }
                    }
                }
            }
            if (curMin == Double.MAX_VALUE) {
                curMin = 0.0;
            }
            return curMin;
        }

        public double getRangeUpperBound(boolean includeInterval) {
            if (subxChart != null && subxChart.getAxisBoundsInfo() != null) {
                return subxChart.getAxisBoundsInfo().getAxisBounds(
                        AxisIdentifier.cYAxis).upperBound;
            } else {
                return findRangeUpperBound();
            }
        }

        @Override
        public double findRangeUpperBound() {
            int numSeries = getSeriesCount();
            // Starts at negative infinity; with no y values the result becomes 1.0, so empty data
            // yields a range of 0 to 1.
            double curMax = Double.NEGATIVE_INFINITY;
            for (int s = 0; s < numSeries; s++) {
                int numItems = getItemCount(s);
                for (int i = 0; i < numItems; i++) {
                    Number y = getY(s, i);

                    Number z = getZ(s, i);

                    if (y != null) {
                        double top = y.doubleValue();
                        if (z != null)
                            top += Math.abs(z.doubleValue()) / 2;

                        if (top > curMax) {
                            curMax = top;
                        }
                    }
                }
            }
            if (Double.isInfinite(curMax)) {
                curMax = 1.0;
            }
            return curMax;
        }

        /**
         * Uses the same padding as the two find methods, but has no fallback, so empty data
         * returns a lower bound of positive infinity and an upper bound of negative infinity.
         */
        @Override
        public IHasAxisBoundsInfo.AxisBounds findRangeBounds() {
            int numSeries = getSeriesCount();
            double curMin = Double.POSITIVE_INFINITY;
            double curMax = Double.NEGATIVE_INFINITY;
            for (int s = 0; s < numSeries; s++) {
                int numItems = getItemCount(s);
                for (int i = 0; i < numItems; i++) {
                    Number y = getY(s, i);
                    Number z = getZ(s, i);

                    if (y != null) {
                        double bottom = y.doubleValue();
                        double top = y.doubleValue();
                        if (z != null) {
                            bottom -= Math.abs(z.doubleValue()) / 2;
                            top += Math.abs(z.doubleValue()) / 2;
                        }
                        if (bottom < curMin) {
                            curMin = bottom;
                        }
                        if (top > curMax) {
                            curMax = top;
                        }
                    }
                }
            }
            return new IHasAxisBoundsInfo.AxisBounds(curMin, curMax);
        }

        /**
         * @see org.jfree.data.DomainInfo#getDomainBounds(boolean)
         */
        public Range getDomainBounds(boolean includeInterval) {
            // Builds the Range without an infinity check, since the domain find methods replace
            // infinite results with 0.0.
            return new Range(getDomainLowerBound(includeInterval),
                    getDomainUpperBound(includeInterval));
        }

        /**
         * @see org.jfree.data.DomainInfo#getDomainLowerBound(boolean)
         */
        public double getDomainLowerBound(boolean includeInterval) {
            if (subxChart != null && subxChart.getAxisBoundsInfo() != null) {
                return subxChart.getAxisBoundsInfo().getAxisBounds(
                        AxisIdentifier.cXAxis).lowerBound;
            } else {
                return findDomainLowerBound();
            }
        }

        /**
         * Pads each x by half the absolute bubble size, so x=5 with size 2 contributes 4; a point
         * whose x is missing is skipped even when it has a size.
         */
        public double findDomainLowerBound() {
            int numSeries = getSeriesCount();
            double lower = Double.POSITIVE_INFINITY;
            for (int s = 0; s < numSeries; s++) {
                int numItems = getItemCount(s);
                for (int i = 0; i < numItems; i++) {
                    Number x = getX(s, i);
                    Number z = getZ(s, i);
                    if (x != null) {
                        double value = x.doubleValue();
                        if (z != null)
                            value -= Math.abs(z.doubleValue()) / 2;
                        if (value < lower) {
                            lower = value;
                        }
                    }
                }
            }
            if (Double.isInfinite(lower)) {
                lower = 0.0;
            }
            return lower;
        }

        /**
         * @see org.jfree.data.DomainInfo#getDomainUpperBound(boolean)
         */
        public double getDomainUpperBound(boolean includeInterval) {
            /* if we already know this, use it, otherwise find it */
            if (subxChart != null && subxChart.getAxisBoundsInfo() != null) {
                return subxChart.getAxisBoundsInfo().getAxisBounds(
                        AxisIdentifier.cXAxis).upperBound;
            } else {
                return findDomainUpperBound();
            }
        }

        /**
         * Defaults to 0.0 when no x is present, so an empty dataset gives domain bounds of 0 to 0.
         */
        public double findDomainUpperBound() {
            int numSeries = getSeriesCount();
            double current = Double.NEGATIVE_INFINITY;
            for (int s = 0; s < numSeries; s++) {
                int numItems = getItemCount(s);
                for (int i = 0; i < numItems; i++) {
                    Number x = getX(s, i);
                    Number z = getZ(s, i);
                    if (x != null) {
                        double value = x.doubleValue();
                        if (z != null)
                            value += Math.abs(z.doubleValue()) / 2;
                        if (value > current) {
                            current = value;
                        }
                    }
                }
            }
            if (Double.isInfinite(current)) {
                current = 0.0;
            }
            return current;
        }
    }

    @Override
    public JFreeChart createChart() {
        // Turning off zero inclusion lets the auto range fit the bubbles, for example 500 to 600,
        // instead of stretching the axis down to 0.
        NumberAxis xAxis = AxisFactory.createNumberAxis();
        xAxis.setAutoRangeIncludesZero(false);
        NumberAxis yAxis = AxisFactory.createNumberAxis();
        yAxis.setAutoRangeIncludesZero(false);
        // The plot starts with an empty Dataset; real data arrives through
        // synchronizeWithChartData.
        XYPlot plot = new SytalinXYPlot(new Dataset(), xAxis, yAxis,
                new SytalinBubbleRenderer(2));
        plot.setBackgroundPaint(Color.white);
        // An alpha below 1 draws the bubbles translucent, so overlapping bubbles stay visible.
        plot.setForegroundAlpha(0.65f);
        plot.setOrientation(PlotOrientation.VERTICAL);
        // Creates the chart with no title, no title font and no legend.
        JFreeChart localChart = new JFreeChart(null, null, plot, false);
        localChart.setBackgroundPaint(Color.white);
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        // The margins add 15% of the auto range on each side, so data from 0 to 100 gives an axis
        // from -15 to 115 when the axis auto-ranges; this leaves room for bubbles near the edges.
        domainAxis.setLowerMargin(.15);
        domainAxis.setUpperMargin(.15);
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setLowerMargin(.15);
        rangeAxis.setUpperMargin(.15);
        return localChart;
    }

    @Override
    protected BubbleChartType getChartType() {
        return (BubbleChartType) super.getChartType();
    }

    @Override
    protected JFreeChartReporter createChartReporter() {
        // Wraps the chart built by createChart together with the renderer's chart context.
        return new BubbleChartReporter(localChart, chart);
    }

    @Override
    protected void synchronizeWithChartData(QChartDataSource data) {
        // The cast requires the dataset that createChart installed, or an earlier copy of it; the
        // plot's dataset is replaced before the superclass sync runs, so the plot holds the new
        // data by then.
        localChart.getXYPlot().setDataset(
                ((Dataset) localChart.getXYPlot().getDataset())
                        .createCopyWith(data));
        super.synchronizeWithChartData(data);
    }

    /**
     * Builds a new GeneralItemFormatProvider on each call from the chart context and the current
     * selection, after the superclass has updated the renderer.
     */
    @Override
    protected void updateRenderer(XYItemRenderer renderer, XYPlot plot,
            int axisIndex, QChartDataSource data) {
        // The cast relies on createChart having installed a SytalinBubbleRenderer.
        super.updateRenderer(renderer, plot, axisIndex, data);
        ((SytalinBubbleRenderer) renderer)
                .setFormatProvider(new GeneralItemFormatProvider(chart, null,
                        getSelection()));
    }

    /**
     * Computes the domain bounds of the data, including half of each bubble's
     * size.
     */
    public IHasAxisBoundsInfo.AxisBounds getDomainAxisBounds(QChartDataSource dataSource) {
        // Calls the find methods directly, so stored axis bounds on the data source are never
        // consulted; the result is always the data extent padded by half of each bubble's size.
        Dataset ds = new Dataset(dataSource);

        double min = ds.findDomainLowerBound();
        double max = ds.findDomainUpperBound();
        return new IHasAxisBoundsInfo.AxisBounds(min, max);
    }

    public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource dataSource,
            AxisIdentifier axisId) {
        // The axis identifier is not used, and a Dataset over the whole source, covering every
        // series, is passed to the shared helper.
        return RendererUtilities.getRangeBounds(new Dataset(dataSource));
    }

    @Override
    protected String[] getSeriesPointLabelElements(QChartDataSource data,
            int series, int point) {
        // Elements are added in a fixed order: series name, x and y values, size value, then the
        // expression label, each only when its chart type flag allows it.
        BubbleChartType chartType = getChartType();
        ArrayList<String> elements = CollectionUtilities.createArrayList();

        boolean showX = chartType.isShowXValueLabel();
        boolean showY = chartType.isShowYValueLabel();

        if (chartType.isNameLabel())
            elements.add(data.getSeriesLabel(series));

        // When both values are shown they form one "(x, y)" element; for example x label 3 and y
        // label 7 give "(3, 7)" rather than two entries.
        if (showX && showY)
            elements.add("("
                    + data.getValueLabel(series, 0, point)
                    + ", "
                    + data.getValueLabel(series, 1, point) + ")");
        else if (showX)
            elements.add(data.getValueLabel(series, 0, point));
        else if (showY)
            elements.add(data.getValueLabel(series, 1, point));

        // The size label comes from offset 2, the same value the dataset reads as z.
        if (chartType.isShowSizeValueLabel())
            elements.add(data.getValueLabel(series, 2, point));

        // An expression label needs both the flag and a non-null expression on the chart type.
        if (chartType.isExpressionLabel()
                && chartType.getDataLabelExpression() != null)
            elements.add(data.getExpressionLabel(series, point));

        // An empty array results when no label flag is set.
        return elements.toArray(new String[elements.size()]);
    }
}
