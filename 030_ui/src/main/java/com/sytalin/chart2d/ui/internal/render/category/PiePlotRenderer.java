/*
 * Draws chart data as 3D pies through JFreeChart's MultiplePiePlot: each data point becomes one
 * pie and each series becomes a slice, and slices under the type's limit are folded into one
 * aggregated "Other" slice. createChart builds the plot tree once. synchronizeWithChartDefinition
 * applies type-wide settings, and synchronizeWithChartData swaps in a fresh MultiPieDataset over
 * the new source and then styles each series slice by its row key. LabelGenerator builds slice
 * labels, and PieChartReporter maps mouse positions and series/point indices to slices and back.
 * The "Other" slice is reported under the chart type's special series marker instead of a row
 * index.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.QChartLabelFormat;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.series.QPieSeriesFormat;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.api.QPieChartType;
import com.sytalin.chart2d.core.iapi.PieChartType;
import com.sytalin.chart2d.ui.iapi.QChartDataset;
import com.sytalin.chart2d.ui.internal.MappedEntityCollection;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.sytalin.chart2d.ui.internal.render.JFreeChartRenderer;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.paint.IPattern;
import com.dornelix.general.core.api.paint.Pattern;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.CategoryToPieDataset;
import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleEdge;

public class PiePlotRenderer extends JFreeChartRenderer {
    /**
     * Number format for value labels and tooltips; it is set only by
     * synchronizeWithChartDefinition when the chart is not a thumbnail, and keeps its earlier
     * value (or null) otherwise, which is why the tooltip checks it for null.
     */
    INumberFormat.Single format;

    /**
     * Adapts a QChartDataSource to JFreeChart's CategoryDataset: rows are series, columns are
     * points, and row and column keys are the labels made unique.
     */
    private static class MultiPieDataset extends AbstractDataset implements CategoryDataset, QChartDataset {
        private QChartDataSource dataSource;
        /**
         * Label caches, filled lazily by getColumnKeys and getRowKeys; a fresh instance from
         * createCopyWith starts with both empty, so labels are re-read for each new source.
         */
        List<String> pointLabels;
        List<String> seriesLabels;

        public MultiPieDataset() {
        }

        /**
         * Returns a new instance on the given source rather than changing this one, so the cached
         * labels of the old source are dropped; the instance built in createChart has no source
         * and is only used as the factory for these copies.
         */
        @SuppressWarnings("synthetic-access")
        public MultiPieDataset createCopyWith(QChartDataSource dataSource) {
            MultiPieDataset copy = new MultiPieDataset();
            copy.dataSource = dataSource;
            copy.fireDatasetChanged();
            return copy;
        }

        public Comparable<?> getRowKey(int row) {
            return getRowKeys().get(row);
        }

        public int getRowIndex(Comparable key) {
            return getRowKeys().indexOf(key);
        }

        @SuppressWarnings("synthetic-access")
        public List<String> getRowKeys() {
            // Built once per instance; a duplicate label gets tab characters appended until it is
            // unique, so labels "A", "A", "A" become keys "A", "A\t" and "A\t\t", and getRowIndex
            // can tell the series apart.
            if (seriesLabels == null) {
                int end = dataSource.getSeriesCount();
                seriesLabels = new ArrayList<String>(end);
                String seriesLabel;
                for (int ct = 0; ct < end; ct++) {
                    seriesLabel = dataSource.getSeriesLabel(ct);
                    // String.valueOf keeps a repeated null label from failing here: the first null
                    // is stored as is, and the second becomes "null\t".
                    while (seriesLabels.contains(seriesLabel)) {
                        seriesLabel = new StringBuilder(String.valueOf(seriesLabel)).append('\t').toString();
                    }
                    seriesLabels.add(seriesLabel);
                }
            }
            return seriesLabels;
        }

        public Comparable<?> getColumnKey(int column) {
            return getColumnKeys().get(column);
        }

        public int getColumnIndex(Comparable key) {
            return getColumnKeys().indexOf(key);
        }

        @SuppressWarnings("synthetic-access")
        public List<String> getColumnKeys() {
            if (pointLabels == null) {
                int end = dataSource.getPointCount();
                pointLabels = new ArrayList<String>(end);
                String pointLabel;
                for (int ct = 0; ct < end; ct++) {
                    pointLabel = dataSource.getPointLabel(ct);
                    while (pointLabels.contains(pointLabel)) {
                        pointLabel = new StringBuilder(String.valueOf(pointLabel)).append('\t').toString();
                    }
                    pointLabels.add(pointLabel);
                }
            }
            return pointLabels;
        }

        /**
         * Category lookups always read offset 0 of the row.
         */
        public Number getValue(int row, int column) {
            return getValue(row, 0, column);
        }

        public Number getValue(Comparable rowKey, Comparable columnKey) {
            return getValue(getRowIndex(rowKey), getColumnIndex(columnKey));
        }

        /**
         * A negative offset yields null without touching the source, and a stored value equal to
         * Double.MIN_VALUE is reported as null, so JFreeChart treats it as missing.
         */
        @SuppressWarnings("synthetic-access")
        protected Number getValue(int row, int rowOffset, int column) {
            if (rowOffset < 0) {
                return null;
            }

            double value = dataSource.getValueAt(row, rowOffset, column);
            if (value == Double.MIN_VALUE) {
                return null;
            } else {
                return new Double(value);
            }
        }

        /**
         * Counts come straight from the source instead of the key lists; they match the list sizes
         * because exactly one key is added per index.
         */
        public int getRowCount() {
            return dataSource.getSeriesCount();
        }

        public int getColumnCount() {
            return dataSource.getPointCount();
        }
    }

    @Override
    protected JFreeChart createChart() {
        // Legend items from the superclass carry only labels; this override maps each label back
        // to a series index, using the special series marker for the aggregated slice, so legend
        // clicks resolve to chart series.
        MultiplePiePlot parentPlot = new MultiplePiePlot(new MultiPieDataset()) {
            @Override
            @SuppressWarnings("synthetic-access")
            public LegendItemCollection getLegendItems() {
                LegendItemCollection collection = super.getLegendItems();
                MultiPieDataset dataset = (MultiPieDataset) getDataset();

                for (int ct = 0; ct < collection.getItemCount(); ct++) {
                    LegendItem item = collection.get(ct);

                    int series;
                    if (item.getLabel().equals(getChartType().getPieOtherSliceLabel())) {
                        series = getChartType().getSpecialSeriesMarker();
                    } else {
                        series = dataset.getRowIndex(item.getLabel());
                    }

                    // getRowIndex gives -1 for an unknown label, and then the item's existing
                    // index is left in place.
                    if (series != -1) {
                        item.setSeriesIndex(series);
                    }

                    item.setSeriesKey(item.getLabel());
                }
                return collection;
            }

            // Delegates slice aggregation to PieChartUtils using the key and limit that
            // synchronizeWithChartDefinition stored on the plot.
            @SuppressWarnings("synthetic-access")
            protected PieDataset createConsolodatedPieDataset(PieDataset dd) {
                return PieChartUtils.createConsolidatedPieDataset(dd, getAggregatedItemsKey(), getLimit());
            }
        };

        // Template plot that MultiplePiePlot uses to draw every pie; per-series paints, outlines
        // and explode offsets set on it later apply to the slice with the same key in each pie.
        PiePlot3D singlePiePlot = new SytalinPie3DPlot(null);
        singlePiePlot.setOutlineStroke(null);
        singlePiePlot.setInteriorGap(0.01);
        singlePiePlot.setBackgroundPaint(null);

        JFreeChart singlePieChart = new JFreeChart(singlePiePlot);
        singlePieChart.removeLegend();
        singlePieChart.setBackgroundPaint(null);

        // Each pie's title is placed below it.
        TextTitle seriesTitle = new TextTitle("Series ChartTitle", new Font("SansSerif", Font.BOLD, 12));
        seriesTitle.setPosition(RectangleEdge.BOTTOM);
        singlePieChart.setTitle(seriesTitle);

        parentPlot.setPieChart(singlePieChart);

        // The outer chart has no title and no legend (last argument false); only the pie plot tree
        // is kept in localChart.
        localChart = new JFreeChart(null, null, parentPlot, false);
        localChart.setBackgroundPaint(Color.white);
        return localChart;
    }

    /**
     * Reads the dataset currently on the outer plot, so it returns the copy installed by the most
     * recent synchronizeWithChartData and needs createChart to have run.
     */
    private MultiPieDataset getPieDataset() {
        return (MultiPieDataset) ((MultiplePiePlot) localChart.getPlot()).getDataset();
    }

    @Override
    protected JFreeChartReporter createChartReporter() {
        return new PieChartReporter(localChart, chart);
    }

    @Override
    protected void synchronizeAxes(QChartDataSource data) {
        // Do nothing, there are no axes
    }

    @Override
    protected PieChartType getChartType() {
        return (chart.getChartType().getInterface(PieChartType.class));
    }

    @Override
    protected Axis getAxis(AxisIdentifier ident) {
        return null;
    }

    @Override
    protected void setAxis(AxisIdentifier ident, Axis axis) {
    }

    /**
     * Order matters: the new dataset copy is installed before the series loop, because
     * synchronizeSeriesStyle takes its section keys from getPieDataset and would otherwise use the
     * keys of the previous source.
     */
    @Override
    protected void synchronizeWithChartData(QChartDataSource data) {
        super.synchronizeWithChartData(data);
        MultiplePiePlot plot = (MultiplePiePlot) localChart.getPlot();
        QPieChartType pieChart = (QPieChartType) getChartType();
        SytalinPie3DPlot piePlot = (SytalinPie3DPlot) plot.getPieChart().getPlot();
        plot.setDataset(getPieDataset().createCopyWith(data));

        // Labels appear only when the type asks for them and the chart is not a thumbnail; a null
        // generator makes JFreeChart draw no section labels.
        if (pieChart.isShowLabels() && !isThumbnail) {
            piePlot.setLabelGenerator(new LabelGenerator(data));
        } else {
            piePlot.setLabelGenerator(null);
        }

        // Synchronize the series fills from the chart data.
        int end = data.getSeriesCount();
        for (int ct = 0; ct < end; ct++) {
            synchronizeSeriesStyle(piePlot, ct);
        }
    }

    @Override
    protected void synchronizeWithChartDefinition() {
        MultiplePiePlot plot = (MultiplePiePlot) localChart.getPlot();
        QPieChartType pieChart = (QPieChartType) getChartType();
        synchronizeTitle();

        // Aggregate slices into a special "Other" slice the number of which is specified by the "Limit"
        plot.setLimit(pieChart.getPieThreshold());
        String pieOtherSliceLabel = pieChart.getPieOtherSliceLabel();
        // With no label from the type, the plot keeps whatever aggregated key it already had.
        if (pieOtherSliceLabel != null) {
            plot.setAggregatedItemsKey(pieOtherSliceLabel);
        }
        QPieSeriesFormat style = getChartType().getSpecialSeriesFormat();
        SubxPaint paint = style.getSeriesPaint();
        if (style.getFillPattern() == FillPattern.cSolid) {
            plot.setAggregatedItemsPaint(paint);
        } else {
            // FillPattern is mapped to Pattern by ordinal, so the two enums must list their
            // patterns in the same order.
            Pattern pattern = Pattern.values()[style.getFillPattern().ordinal()];
            plot.setAggregatedItemsPaint(PatternPaint.create(PaintUtilities.getBestMatchingColor(paint),
                    (IPattern) (Object) pattern));
        }

        SytalinPie3DPlot piePlot = (SytalinPie3DPlot) plot.getPieChart().getPlot();
        piePlot.setCircular(true);
        // Zero-valued series get no slice at all.
        piePlot.setIgnoreZeroValues(true);

        double depth = (double) (pieChart.getDepth());
        piePlot.setDepth(depth);

        double elevation = (double) (pieChart.getElevation());
        // The type's elevation is passed as the view angle.
        piePlot.setViewAngle(elevation);

        // Thumbnails skip label styling, so format is not updated for them.
        if (!isThumbnail) {
            QChartLabelFormat labelFormat = chart.getChartDefinition().getChartLabelFormat();
            piePlot.setLabelLinksVisible(pieChart.isConnected());
            piePlot.setLabelShadowPaint(null);
            piePlot.setLabelBackgroundPaint(labelFormat.getBackgroundColor());
            piePlot.setLabelLinkMargin(.05d); // 5%

            piePlot.setLabelFont(FontUtilities.getFont(labelFormat));
            piePlot.setLabelOutlinePaint(labelFormat.getLineColor());
            format = labelFormat.getNumberFormat();

            // cNoLine removes the label border by clearing its stroke; any other pattern uses the
            // label format's own line stroke.
            if (labelFormat.getLinePattern() == XLineStyle.LinePattern.cNoLine) {
                piePlot.setLabelOutlineStroke(null);
            } else {
                piePlot.setLabelOutlineStroke(labelFormat.getLineStyle().getLineStroke());
            }
        }

        // A new provider is made on every definition sync so it picks up the current selection; no
        // offset translator is passed.
        piePlot.setFormatProvider(new PieSliceFormatProvider(chart, null, getSelection()));
    }

    /**
     * Styles one series slice across all pies, keyed by the series' row key: fill, darker side
     * wall, outline and explode offset.
     */
    private void synchronizeSeriesStyle(SytalinPie3DPlot piePlot, int series) {
        Comparable<?> key = getPieDataset().getRowKey(series);
        QPieSeriesFormat style = (QPieSeriesFormat) chart.getSeriesFormat(series);
        SubxPaint paint = style.getSeriesPaint();
        if (style.getFillPattern() == FillPattern.cSolid) {
            piePlot.setSectionPaint(key, paint);
            // The 3D wall is the fill darkened by a factor of 0.8; for patterns, the pattern
            // colour is darkened the same way and the pattern itself is kept.
            piePlot.setSectionWallPaint(key, PaintUtilities.darken(paint, .8d));
        } else {
            Pattern pattern = Pattern.values()[style.getFillPattern().ordinal()];
            piePlot.setSectionPaint(key, PatternPaint.create(PaintUtilities.getBestMatchingColor(paint),
                    (IPattern) (Object) pattern));
            piePlot.setSectionWallPaint(key,
                    PatternPaint.create(ColorUtilities.darker(PaintUtilities.getBestMatchingColor(paint), .8f),
                            (IPattern) (Object) pattern));
        }
        Color outlineColor = style.getOutlineColor();
        piePlot.setSectionOutlinePaint(key, outlineColor);
        // A null or transparent outline colour gets no stroke, so no outline is drawn.
        if (outlineColor == null || outlineColor.equals(ColorUtilities.cTransparent)) {
            piePlot.setSectionOutlineStroke(key, null);
        } else {
            piePlot.setSectionOutlineStroke(key, (LineUtilities.getStroke(XLineStyle.LinePattern.cSolid,
                    style.getOutlineThickness())));
        }

        // The offset is a whole percent of the radius, so an offset of 25 becomes an explode
        // percent of 0.25; every series gets the same value.
        int offset = getChartType().getPieSliceOffset();
        double percent = ((double) offset) / 100d;
        piePlot.setExplodePercent(key, percent);
    }

    /**
     * Builds slice labels from the data source passed to the synchronizeWithChartData call that
     * created it.
     */
    public class LabelGenerator implements PieSectionLabelGenerator {
        QChartDataSource source;

        public LabelGenerator(QChartDataSource source) {
            this.source = source;
        }

        @SuppressWarnings("synthetic-access")
        public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key) {
            // The font is read from the chart's label format on each call, so it follows later
            // definition changes.
            Font font = FontUtilities.getFont(chart.getChartDefinition().getChartLabelFormat());
            return new AttributedString(generateSectionLabel(dataset, key), font.getAttributes());
        }

        public String generateSectionLabel(PieDataset dataset, Comparable key) {
            boolean isMultiline = getChartType().isMultilineLabel();
            // RendererUtilities joins the elements, on separate lines when the type asks for
            // multi-line labels.
            return RendererUtilities.assembleSeriesPointLabel(generateSectionLabelElements(dataset, key), isMultiline);
        }

        @SuppressWarnings("synthetic-access")
        public String[] generateSectionLabelElements(PieDataset dataset, Comparable key) {
            ArrayList<String> elements = CollectionUtilities.createArrayList();

            PieChartType type = (PieChartType) chart.getChartType();
            int series;
            // The aggregated slice is matched by its label and maps to the special series marker;
            // any other key is looked up among the row keys.
            if (type.getPieOtherSliceLabel() != null && type.getPieOtherSliceLabel().equals(key)) {
                series = getChartType().getSpecialSeriesMarker();
            } else {
                series = getPieDataset().getRowIndex(key);
            }

            Number value = dataset.getValue(key);

            PieChartType chartType = getChartType();
            boolean showValue = chartType.isValueLabel();
            boolean showPercent = chartType.isPercentLabel();

            // The aggregated slice has no expression of its own, so with expression labels on it
            // shows its name instead.
            if (chartType.isNameLabel()
                    || (chartType.isExpressionLabel() && series == chartType.getSpecialSeriesMarker())) {
                elements.add(source.getSeriesLabel(series));
            }
            if (showValue && value != null) {
                double number = value.doubleValue();
                elements.add(format.format(number));
            }
            if (showPercent && value != null) {
                // Percent is this slice's share of the pie's non-null total: values 1 and 3 give
                // 0.25 for the first slice, which is formatted by sPercentFormat; an all-zero pie
                // labels every slice "0".
                double total = 0f;
                for (int ct = 0; ct < dataset.getItemCount(); ct++) {
                    Number v = dataset.getValue(ct);
                    if (v != null) {
                        total += v.doubleValue();
                    }
                }
                if (total != 0) {
                    double percent = value.doubleValue() / total;
                    elements.add(sPercentFormat.format(percent));
                } else {
                    elements.add("0"); //$NON-NLS-1$
                }
            }
            // The extract index of a pie dataset is the data point that pie shows; for any other
            // dataset type the expression is read at point 0.
            if (chartType.isExpressionLabel() && series != chartType.getSpecialSeriesMarker()) {
                int point = 0;
                if (dataset instanceof CategoryToPieDataset) {
                    point = ((CategoryToPieDataset) dataset).getExtractIndex();
                } else if (dataset instanceof PieChartUtils.IndexedPieDataset) {
                    point = ((PieChartUtils.IndexedPieDataset) dataset).getExtractIndex();
                }
                elements.add(source.getExpressionLabel(series, point));
            }

            return elements.toArray(new String[elements.size()]);
        }
    }

    /**
     * Maps between screen positions, slices and series/point indices for the pie plot; every axis
     * query returns nothing or an empty list because pies have no axes.
     */
    private class PieChartReporter extends JFreeChartReporter {
        protected PieChartReporter(JFreeChart chart, QChartContext subxChart) {
            super(chart, subxChart);
        }

        /**
         * Resolves a slice key the same way LabelGenerator does: the aggregated label gives the
         * special series marker, other keys give their row index or -1.
         */
        public int getSeriesIndex(Dataset dataset, Comparable<?> key) {
            int series;
            PieChartType type = (PieChartType) subxChart.getChartType();
            if (type.getPieOtherSliceLabel() != null && type.getPieOtherSliceLabel().equals(key)) {
                series = PiePlotRenderer.this.getChartType().getSpecialSeriesMarker();
            } else {
                series = getPieDataset().getRowIndex(key);
            }
            return series;
        }

        protected int getRangeAxisCount() {
            return 0;
        }

        @SuppressWarnings("synthetic-access")
        public SeriesPoint getSeriesPointAtLocation(Point2D point, boolean needsConfirmation) {
            // Hit-tests the last rendering's entities; the section key gives the series, the pie
            // index gives the point, and a miss or a non-slice entity returns null.
            ChartEntity entity = info.getEntityCollection().getEntity(point.getX(), point.getY());
            if (entity instanceof PieSectionEntity) {
                PieSectionEntity pie = (PieSectionEntity) entity;
                int series = getPieDataset().getRowIndex(pie.getSectionKey());
                // This check runs after the row lookup, so an aggregated label that also matches a
                // series label still reports the special marker.
                if (pie.getSectionKey().equals(PiePlotRenderer.this.getChartType().getPieOtherSliceLabel())) {
                    series = PiePlotRenderer.this.getChartType().getSpecialSeriesMarker();
                }
                return new SeriesPoint(series, pie.getPieIndex());
            }
            return null;
        }

        @SuppressWarnings("synthetic-access")
        public String getToolTipText(Point point) {
            ChartEntity entity = info.getEntityCollection().getEntity(point.getX(), point.getY());
            String text = null;
            if (entity instanceof PieSectionEntity) {
                PieSectionEntity pie = (PieSectionEntity) entity;
                String seriesLabel = pie.getSectionKey().toString();
                if (seriesLabel.length() > 0) {
                    text = new StringBuilder(String.valueOf(getHTMLPrefix())).append("<b>").append(seriesLabel)
                            .append("</b>").toString();
                    Number value = pie.getDataset().getValue(pie.getSectionKey());
                    if (value != null) {
                        text = new StringBuilder(text).append("<br/>").append(
                                (PiePlotRenderer.this.format != null)
                                        ? PiePlotRenderer.this.format.format(value.doubleValue())
                                        : value.toString()).toString();
                    }
                }
            }
            return text;
        }

        /**
         * Returns the point just outside the centre of the slice for this series point.
         *
         * @param seriesIndex - series index of this point
         * @param pointIndex  - point index in this series
         * @return Point2D outside the centre of the matching slice, or null if no slice matches
         */
        public Point2D getSeriesPointLocation(int seriesIndex, int pointIndex) {
            ChartEntity entity;
            EntityCollection entityCollection = info.getEntityCollection();
            // Without a MappedEntityCollection, the method scans every entity for a slice whose
            // key and pie index match; the special series marker is matched through the aggregated
            // label.
            if (!(entityCollection instanceof MappedEntityCollection)) {
                Iterator<?> iterator = entityCollection.iterator();
                while (iterator.hasNext()) {
                    entity = (ChartEntity) iterator.next();
                    if (entity instanceof PieSectionEntity) {
                        PieSectionEntity pie = (PieSectionEntity) entity;
                        Comparable<?> key = pie.getSectionKey();
                        if (seriesIndex == PiePlotRenderer.this.getChartType().getSpecialSeriesMarker()) {
                            if (pie.getSectionKey().equals(PiePlotRenderer.this.getChartType().getPieOtherSliceLabel()) &&
                                    pointIndex == pie.getPieIndex()) {
                                return SytalinPie3DPlot.getOutsideCenterOfArc((Arc2D) (pie.getArea()));
                            }
                        } else if (seriesIndex == getPieDataset().getRowIndex(key)
                                && pointIndex == pie.getPieIndex()) {
                            return SytalinPie3DPlot.getOutsideCenterOfArc((Arc2D) (pie.getArea()));
                        }
                    }
                }
                return null;
            } else {
                // With a MappedEntityCollection, the slice is fetched directly by series and
                // point, and only the aggregated slice is checked again against its label and pie
                // index.
                entity = ((MappedEntityCollection) entityCollection).getChartEntity(seriesIndex, pointIndex);
                if (entity instanceof PieSectionEntity) {
                    PieSectionEntity pie = (PieSectionEntity) entity;
                    if (seriesIndex != PiePlotRenderer.this.getChartType().getSpecialSeriesMarker()) {
                        return SytalinPie3DPlot.getOutsideCenterOfArc((Arc2D) (pie.getArea()));
                    } else if (pie.getSectionKey().equals(PiePlotRenderer.this.getChartType().getPieOtherSliceLabel())
                            && pointIndex == pie.getPieIndex()) {
                        return SytalinPie3DPlot.getOutsideCenterOfArc((Arc2D) (pie.getArea()));
                    }
                }
                return null;
            }
        }

        protected boolean isInverted() {
            return false;
        }

        protected Axis getAxis(AxisIdentifier ident) {
            return null;
        }

        public List<AxisIdentifier> getAxesWithDraggableLabels() {
            return Collections.emptyList();
        }

        public Rectangle getAxisBoundingRectangle(AxisIdentifier axisId) {
            return null;
        }

        public Shape getAxisTitleShape(AxisIdentifier axisId) {
            return null;
        }

        public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
            return Collections.emptyList();
        }

        public List<Point> getAxisEndPoints(AxisIdentifier axisId) {
            return Collections.emptyList();
        }

        public Shape getAxisLabelShape(AxisIdentifier axisId, int labelIndex) {
            return null;
        }

        public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId) {
            return Collections.emptyList();
        }

        public List<Point> getAxisSelectionEndPoints(AxisIdentifier axisId) {
            return Collections.emptyList();
        }

        public Shape getAxisSelectionShape(AxisIdentifier axisId) {
            return null;
        }

        public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axisId) {
            return Collections.emptyList();
        }
    }

    /**
     * Pie labels come from LabelGenerator, so the generic per-point label elements are not used
     * here.
     */
    @Override
    protected String[] getSeriesPointLabelElements(QChartDataSource data, int series, int point) {
        return null;
    }
}
