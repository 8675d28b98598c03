/*
 * Adapts a chart definition to a JFreeChart category plot that draws 3D box-and-whisker items. The
 * inner dataset reads six statistics per series and point from the chart data, using offsets
 * chosen by the chart type's box-and-whisker option, and scans them to report range bounds. The
 * renderer class builds the plot and its range axes, then on each update recomputes the 3D offsets
 * from rotation, elevation and depth. It replaces the plot's renderer only when those offsets
 * change, and applies label line, font, background, centred label positions and a format provider
 * bound to the plot's dataset.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.core.api.BoxAndWhiskerDataOption;
import com.sytalin.chart2d.core.iapi.WhiskerChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.ui.TextAnchor;
import org.jfree.util.SortOrder;

public class BoxAndWhiskerPlotRenderer extends AbstractCategoryPlotRenderer {

    /**
     * Each instance shares the outer renderer's dataset map and captures the chart type once at
     * construction, so the statistic offsets follow that captured type.
     */
    class SytalinBoxAndWhiskerDataset extends SytalinCategoryDataset implements BoxAndWhiskerCategoryDataset {
        private WhiskerChartType type;

        public SytalinBoxAndWhiskerDataset(QChartContext chartDef,  int axis) {
            super(chartDef, BoxAndWhiskerPlotRenderer.this.datasetMap, axis);
            type = BoxAndWhiskerPlotRenderer.this.getChartType();
        }

        @Override
        public SytalinBoxAndWhiskerDataset createCopyWith(QChartDataSource data) {
            // The copy keeps this dataset's context and axis index, then swaps in the new data,
            // rebuilds its series map from it and fires a change event so listeners see the new
            // values.
            SytalinBoxAndWhiskerDataset copy = new SytalinBoxAndWhiskerDataset(chartContext, indexOfCorrespondingAxis);
            copy.chartData = data;
            copy.datasetSeriesMap.reset(data);
            copy.fireDatasetChanged();
            return copy;
        }

        /**
         * Maps a statistic index to its offset in the data through the type's box-and-whisker
         * option, re-read on every call. The indices used are 0 minimum, 1 Q1, 2 median, 3 mean, 4
         * Q3 and 5 maximum.
         */
        private int getStatToOffset(int stat) {
            BoxAndWhiskerDataOption option = type.getBoxAndWhiskerOption();
            return option.getStatToOffset(stat);
        }

        @Override
        public Number getMeanValue(int row, int column) {
            return getValue(row, getStatToOffset(3), column);
        }

        /**
         * Key-based overloads like this one resolve both keys to indices and delegate to the
         * index-based getter.
         */
        public Number getMeanValue(Comparable rowKey, Comparable columnKey) {
            return getMeanValue(getRowIndex(rowKey), getColumnIndex(columnKey));
        }

        @Override
        public Number getMedianValue(int row, int column) {
            return getValue(row, getStatToOffset(2), column);
        }

        public Number getMedianValue(Comparable rowKey, Comparable columnKey) {
            return getMedianValue(getRowIndex(rowKey), getColumnIndex(columnKey));
        }

        @Override
        public Number getQ1Value(int row, int column) {
            return getValue(row, getStatToOffset(1), column);
        }

        public Number getQ1Value(Comparable rowKey, Comparable columnKey) {
            return getQ1Value(getRowIndex(rowKey), getColumnIndex(columnKey));
        }

        @Override
        public Number getQ3Value(int row, int column) {
            return getValue(row, getStatToOffset(4), column);
        }

        public Number getQ3Value(Comparable rowKey, Comparable columnKey) {
            return getQ3Value(getRowIndex(rowKey), getColumnIndex(columnKey));
        }

        @Override
        public Number getMinRegularValue(int row, int column) {
            return getValue(row, getStatToOffset(0), column);
        }

        public Number getMinRegularValue(Comparable rowKey, Comparable columnKey) {
            return getMinRegularValue(getRowIndex(rowKey), getColumnIndex(columnKey));
        }

        @Override
        public Number getMaxRegularValue(int row, int column) {
            return getValue(row, getStatToOffset(5), column);
        }

        public Number getMaxRegularValue(Comparable rowKey, Comparable columnKey) {
            return getMaxRegularValue(getRowIndex(rowKey), getColumnIndex(columnKey));
        }

        /**
         * The dataset reports no outliers: both outlier bounds are null and the outlier lists are
         * empty.
         */
        public Number getMinOutlier(int row, int column) {
            return null;
        }

        public Number getMinOutlier(Comparable rowKey, Comparable columnKey) {
            return null;
        }

        public Number getMaxOutlier(int row, int column) {
            return null;
        }

        public Number getMaxOutlier(Comparable rowKey, Comparable columnKey) {
            return null;
        }

        public List<Number> getOutliers(int row, int column) {
            return Collections.emptyList();
        }

        public List<Number> getOutliers(Comparable rowKey, Comparable columnKey) {
            return Collections.emptyList();
        }

        @Override
        public Number getValue(int row, int column) {
            // A plain value lookup answers with the minimum regular value of the item.
            return getMinRegularValue(row, column);
        }

        @Override
        public IHasAxisBoundsInfo.AxisBounds findRangeBounds() {
            double minimum = Double.POSITIVE_INFINITY;
            double maximum = Double.NEGATIVE_INFINITY;
            int points = getColumnCount();
            int series = getRowCount();
            for (int pt = 0; pt < points; pt++) {
                for (int ser = 0; ser < series; ser++) {
                    List<Number> values = getValues(ser, pt);
                    minimum = Math.min(minimum, getMinValue(values));
                    maximum = Math.max(maximum, getMaxValue(values));
                }
            }
            return new IHasAxisBoundsInfo.AxisBounds(minimum, maximum);
        }

        @Override
        public double findRangeLowerBound() {
            double minimum = Double.POSITIVE_INFINITY;
            int points = getColumnCount();
            int series = getRowCount();
            for (int pt = 0; pt < points; pt++) {
                for (int ser = 0; ser < series; ser++) {
                    minimum = Math.min(minimum, getMinValue(getValues(ser, pt)));
                }
            }
            return minimum;
        }

        /**
         * Gathers the six statistics of one item, nulls included; the min and max helpers ignore
         * the nulls.
         */
        private List<Number> getValues(int series, int point) {
            List<Number> values = new ArrayList<>();
            values.add(getMinRegularValue(series, point));
            values.add(getMaxRegularValue(series, point));
            values.add(getQ1Value(series, point));
            values.add(getQ3Value(series, point));
            values.add(getMeanValue(series, point));
            values.add(getMedianValue(series, point));
            return values;
        }

        private double getMinValue(List<Number> values) {
            // Starts at positive infinity so the first non-null value always wins. For example,
            // values null, 4 and 2 give 2, and a list of only nulls returns positive infinity.
            double minimum = Double.POSITIVE_INFINITY;
            for (Number value : values) {
                if (value != null) {
                    minimum = Math.min(minimum, value.doubleValue());
                }
            }
            return minimum;
        }

        @Override
        public double findRangeUpperBound() {
            double maximum = Double.NEGATIVE_INFINITY;
            int points = getColumnCount();
            int series = getRowCount();
            for (int pt = 0; pt < points; pt++) {
                for (int ser = 0; ser < series; ser++) {
                    maximum = Math.max(maximum, getMaxValue(getValues(ser, pt)));
                }
            }
            return maximum;
        }

        private double getMaxValue(List<Number> values) {
            double maximum = Double.NEGATIVE_INFINITY;
            for (Number value : values) {
                if (value != null) {
                    maximum = Math.max(maximum, value.doubleValue());
                }
            }
            return maximum;
        }
    }

    @Override
    protected WhiskerChartType getChartType() {
        // The cast assumes the configured chart type is a WhiskerChartType; the dataset and the
        // other overrides depend on its box-and-whisker option and orientation.
        return (WhiskerChartType)super.getChartType();
    }

    @Override
    protected SytalinCategoryDataset createDataset(int index, boolean isTransient) {
        return new SytalinBoxAndWhiskerDataset(chart, index);
    }

    @Override
    protected CategoryItemRenderer createRenderer() {
        return new BoxAndWhisker3DRenderer();
    }

    @Override
    protected JFreeChart createChart() {
        CategoryAxis domainAxis = AxisFactory.createCategoryAxis();
        // The plot starts with no dataset, range axis or renderer; range axes are added below, one
        // per Y axis in the chart type.
        CategoryPlot plot = new SytalinCategoryPlot(null, domainAxis, null, null);
        JFreeChart localChart = new JFreeChart(plot);
        localChart.setBackgroundPaint(Color.white);
        localChart.removeLegend();

        plot.setDomainGridlinePaint(Color.black);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.black);

        // With integer division, three Y axes put axis 0 top or left and axes 1 and 2 bottom or
        // right. A single axis gets end/2 equal to 0, so it goes bottom or right.
        int end = AxisIdentifier.count(getChartType().getAxes(), AxisIdentifier.Axis.yAxis);

        // First half of the Y axes go top/left, the rest bottom/right
        for (int ct = 0; ct < end; ct++) {
           createRangeAxis(plot, ct, ct < end/2 ? AxisLocation.TOP_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT);
        }

        return localChart;
    }

    @Override
    protected NumberAxis createRangeAxis(CategoryPlot plot, int axisIndex, AxisLocation location) {
        NumberAxis rangeAxis = super.createRangeAxis(plot, axisIndex, location);
        // Lets the automatic range fit the box data instead of stretching down or up to zero.
        rangeAxis.setAutoRangeIncludesZero(false);
        return rangeAxis;
    }

    @Override
    protected void updateRenderer(CategoryPlot categoryPlot, int index, CategoryItemRenderer renderer, QChartDataSource chartData) {
        IGenericBarType type = getChartType();
        if (type != null) {
            double yOffset;
            double xOffset;
            if (getChartType().getOrientation() == I2dChartType.Orientation.Horizontal) {
                // Each offset is depth times four times the sine of an angle in degrees. For
                // example, rotation 30 and depth 5 give 0.5 × 5 × 4 = 10. Horizontal charts feed
                // rotation to the y offset and elevation to the x offset, and vertical charts swap
                // them.
                yOffset = Math.sin(type.getRotation() * Math.PI/180.0) * type.getDepth() * 4;
                xOffset = Math.sin(type.getElevation() * Math.PI/180.0) * type.getDepth() * 4;
            }
            else {
                xOffset = Math.sin(type.getRotation() * Math.PI/180.0) * type.getDepth() * 4;
                yOffset = Math.sin(type.getElevation() * Math.PI/180.0) * type.getDepth() * 4;
            }
            // A new renderer for different offsets
            BoxAndWhisker3DRenderer barRenderer = (BoxAndWhisker3DRenderer)renderer;
            // The renderer is built with its offsets, so a change in either one needs a new
            // renderer installed at this plot index. Equal offsets keep the existing one.
            if (xOffset != barRenderer.getXOffset() || yOffset != barRenderer.getYOffset()) {
                barRenderer = new BoxAndWhisker3DRenderer(xOffset, yOffset);
                categoryPlot.setRenderer(index, barRenderer);
            }

            // A zero item margin removes the gap between items of the same category.
            barRenderer.setItemMargin(0);
            XDrawLineStyle lineStyle = chart.getChartDefinition().getChartLabelFormat().getLineStyle();
            // The no-line pattern clears the label line stroke; any other pattern uses the label
            // format's stroke.
            if (lineStyle.getLinePattern() == XLineStyle.LinePattern.cNoLine) {
                barRenderer.setItemLabelLineStroke(null);
            } else {
                barRenderer.setItemLabelLineStroke(lineStyle.getLineStroke());
            }

            barRenderer.setBaseItemLabelFont(FontUtilities.getFont(chart.getChartDefinition().getChartLabelFormat()));
            barRenderer.setItemLabelBackground(chart.getChartDefinition().getChartLabelFormat().getBackgroundColor());
            // Hands the possibly new renderer to the superclass call, so the update reaches the
            // renderer that is actually installed on the plot.
            renderer = barRenderer;
        }

        super.updateRenderer(categoryPlot, index, renderer, chartData);

        // Apply change to item labels
        ItemLabelPosition position1 = new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER);
        // Set after the superclass update, so both positive and negative item labels end up
        // centred on the item.
        renderer.setBasePositiveItemLabelPosition(position1);

        ItemLabelPosition position2 = new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER);
        renderer.setBaseNegativeItemLabelPosition(position2);

        ((BoxAndWhisker3DRenderer)renderer).setFormatProvider(new GeneralItemFormatProvider(chart, (SytalinCategoryDataset)categoryPlot.getDataset(index), getSelection()));
    }

    @Override
    protected void synchronizeWithChartDefinition() {
        // Rendering order depends on orientation: descending for horizontal charts and ascending
        // otherwise. It is set before the superclass synchronises with the chart definition.
        CategoryPlot plot = localChart.getCategoryPlot();
        if (getChartType().getOrientation() == I2dChartType.Orientation.Horizontal) {
            plot.setRowRenderingOrder(SortOrder.DESCENDING);
            plot.setColumnRenderingOrder(SortOrder.DESCENDING);
        }
        else {
            plot.setRowRenderingOrder(SortOrder.ASCENDING);
            plot.setColumnRenderingOrder(SortOrder.ASCENDING);
        }
        super.synchronizeWithChartDefinition();
        ((AbstractStatisticalCategoryPlotRenderer.StatisticalRenderer)localChart.getCategoryPlot().getRenderer()).setShowCrossErrorBars(getChartType().isUseErrorBars());
    }
}
