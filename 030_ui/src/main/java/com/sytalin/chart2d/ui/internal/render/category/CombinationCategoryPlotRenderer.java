/*
 * Builds and keeps up a JFreeChart category plot that draws a combination chart. For every y axis
 * it creates one number axis and five renderer/dataset pairs, one per supported series type, so
 * each series is drawn by the pair that matches its axis index and type. Each pair sits in plot
 * slot axis × 5 + the type's position in cSeriesTypes, and all its CombinationPlotPartialDataset
 * instances share one DatasetSeriesMap. Later update calls set label positions, format providers,
 * line visibility and axis margins on these pairs. Range bounds are merged from per-type bounds,
 * and a nested reporter maps series points back to screen locations.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.axis.Q2DAxisFormat;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.series.IHasSeriesType;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QLineSeriesFormat;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart.render.iapi.PointAndLineFormatProvider;
import com.sytalin.chart2d.core.iapi.CombinationChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.MappedEntityCollection;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.sytalin.chart2d.ui.internal.render.DatasetSeriesMap;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.ui.TextAnchor;

@SuppressWarnings("serial")
public class CombinationCategoryPlotRenderer extends AbstractCategoryPlotRenderer {
    /**
     * Number of series types per y axis; it must equal the sizes of cSeriesTypes and
     * sRendererClasses, because it is the stride used to number plot slots.
     */
    private static final int cSeriesTypeCount = 5;
    /**
     * Supported series types in slot order: a type's position here is its offset within an axis's
     * block of slots, so Bar on axis 1 lands in slot 5 × 1 + 3 = 8.
     */
    protected static List<IHasSeriesType.SeriesType> cSeriesTypes = Arrays.asList(
        IHasSeriesType.SeriesType.StackedArea,
        IHasSeriesType.SeriesType.StackedBar,
        IHasSeriesType.SeriesType.Area,
        IHasSeriesType.SeriesType.Bar,
        IHasSeriesType.SeriesType.Line
    );
    
    /**
     * Renderer classes in the same order as cSeriesTypes; configurePlot uses one index into both
     * lists to pair each renderer with the dataset of the matching type, so reordering one list
     * without the other mismatches them.
     */
    @SuppressWarnings("rawtypes")
    private static Class<?>[] sRendererClasses = {
        SytalinStackedAreaRenderer.class,
        SytalinStackedBarRenderer.class,
        SytalinAreaRenderer.class,
        SytalinBarRenderer.class,
        SytalinLineRenderer.class
    };

    @Override
    protected DatasetSeriesMap createDataSetSeriesMap(QChartContext definition) {
        // Sizes the shared map for five datasets per y axis, e.g. 2 y axes give 10 dataset slots.
        return new CombinationPlotPartialDataset.CombinationDatasetSeriesMap(definition, 
            cSeriesTypeCount*AxisIdentifier.count(getChartType().getAxes(), AxisIdentifier.Axis.yAxis), null);
    }

    @Override
    protected JFreeChart createChart() {
        CategoryAxis domainAxis = AxisFactory.createCategoryAxis();
        CategoryPlot plot = new SytalinOffsetAxisCategoryPlot();
        plot.setDomainAxis(domainAxis);
        plot.setOrientation(PlotOrientation.VERTICAL);
        // One configurePlot call per y axis builds that axis and its block of five
        // renderer/dataset slots.
        for(int ct = 0; ct < AxisIdentifier.count(getChartType().getAxes(), AxisIdentifier.Axis.yAxis); ct++) {
            configurePlot(plot, ct);
        }
        return new JFreeChart(null, null, plot, false);
    }
    
    @SuppressWarnings("unchecked")
    private void configurePlot(CategoryPlot plot, int axis) {
        NumberAxis rangeAxis = AxisFactory.createNumberAxis();
        rangeAxis.setAutoRangeIncludesZero(true);
        plot.setRangeAxis(axis, rangeAxis);
        // Axes in the lower half of the index range go left and the rest go right; with 2 y axes,
        // count/2 is 1, so axis 0 is left and axis 1 is right, while with 1 y axis count/2 is 0
        // and axis 0 goes right.
        plot.setRangeAxisLocation(axis, (axis < AxisIdentifier.count(getChartType().getAxes(), AxisIdentifier.Axis.yAxis)/2 ? 
            AxisLocation.TOP_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT));
        // First plot slot of this axis's block, e.g. axis 2 starts at slot 10.
        int start = axis * cSeriesTypeCount;
        for(int index = 0; index < cSeriesTypeCount; index++, start++) {
            try {
                // Reflective creation needs a public no-argument constructor on each renderer
                // class; any failure is rethrown unchecked and aborts chart creation.
                plot.setRenderer(start, (CategoryItemRenderer)sRendererClasses[index].newInstance());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            plot.setDataset(start, new CombinationPlotPartialDataset(chart, datasetMap, axis, cSeriesTypes.get(index)));
            // Binds the slot's dataset to this axis so its values are scaled against this axis and
            // not the primary one.
            plot.mapDatasetToRangeAxis(start, axis);
        }
    }
    
    @Override
    protected CombinationChartType getChartType() {
        return (CombinationChartType)super.getChartType();
    }
    
    @Override
    protected CategoryItemRenderer createRenderer() {
        // Returns no single renderer, because configurePlot installs one renderer per slot
        // instead.
        return null;
    }
    
    @Override
    protected JFreeChartReporter createChartReporter() {
        return new CombinationCategoryPlotReporter(localChart, chart);
    }
    
    @Override
    protected void updateRenderer(CategoryPlot categoryPlot, int index, 
        CategoryItemRenderer renderer, QChartDataSource data) {
        super.updateRenderer(categoryPlot, index, renderer, data);
        if(getChartType().getOrientation() == I2dChartType.Orientation.Vertical) {
            categoryPlot.setOrientation(org.jfree.chart.plot.PlotOrientation.VERTICAL);
            // Vertical plots put positive labels above the item's top edge and negative labels
            // below its bottom edge.
            ItemLabelPosition position1 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, 
                TextAnchor.BOTTOM_CENTER);
            renderer.setBasePositiveItemLabelPosition(position1);
            ItemLabelPosition position2 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE6, TextAnchor.TOP_CENTER);
            renderer.setBaseNegativeItemLabelPosition(position2);
        } else {
            categoryPlot.setOrientation(org.jfree.chart.plot.PlotOrientation.HORIZONTAL);
            // Horizontal plots put positive labels to the right of the item and negative labels to
            // its left.
            ItemLabelPosition position1 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT);
            renderer.setBasePositiveItemLabelPosition(position1);
            ItemLabelPosition position2 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE9, TextAnchor.CENTER_RIGHT);
            renderer.setBaseNegativeItemLabelPosition(position2);
        }

        // Assumes every dataset in the plot is a SytalinCategoryDataset, or the cast fails.
        SytalinCategoryDataset dataset = (SytalinCategoryDataset)categoryPlot.getDataset(index);
        // Line renderers get the point-and-line provider so markers and line styling follow the
        // series format; every other renderer class gets the general item provider.
        if(renderer instanceof SytalinLineRenderer) {
            ((SytalinLineRenderer)renderer).setFormatProvider(new PointAndLineFormatProvider(chart, 
                dataset, getSelection()));
        } else if(renderer instanceof SytalinBarRenderer) {
            ((SytalinBarRenderer)renderer).setFormatProvider(new GeneralItemFormatProvider(chart, 
                dataset, getSelection()));
        } else if(renderer instanceof SytalinStackedBarRenderer) {
            ((SytalinStackedBarRenderer)renderer).setFormatProvider(new GeneralItemFormatProvider(chart, 
                dataset, getSelection()));
        } else if(renderer instanceof SytalinAreaRenderer) {
            ((SytalinAreaRenderer)renderer).setFormatProvider(new GeneralItemFormatProvider(chart, 
                dataset, getSelection()));
        } else if(renderer instanceof SytalinStackedAreaRenderer) {
            ((SytalinStackedAreaRenderer)renderer).setFormatProvider(new GeneralItemFormatProvider(chart, 
                dataset, getSelection()));
        }
    }
    
    @Override
    protected void synchronizeSeriesStyle(int row, QGeneralSeriesFormat style, CategoryItemRenderer renderer) {
        super.synchronizeSeriesStyle(row, style, renderer);
        if(renderer instanceof SytalinLineRenderer) {
            SytalinLineRenderer qLineRenderer = (SytalinLineRenderer)renderer;
            if(style.getInterface(QLineSeriesFormat.class) != null) {
                // Series lines are shown unless the format's pattern is cNoLine; formats without a
                // line interface leave line visibility unchanged.
                qLineRenderer.setSeriesLinesVisible(row, (
                    style.getInterface(QLineSeriesFormat.class)).getLinePattern() != XLineStyle.LinePattern.cNoLine);
            } 
            // Visibility is applied here only for line renderers; other renderer types rely on
            // whatever the superclass call did.
            renderer.setSeriesVisible(row, style.isVisible());
        }
    }
    
    @Override
    public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource data, AxisIdentifier axisId) {
        // Starting at +∞ and −∞ lets the first type's bounds replace both ends; the five types are
        // merged by taking the smallest lower and largest upper bound.
        double minimum = Double.POSITIVE_INFINITY;
        double maximum = Double.NEGATIVE_INFINITY;
        
        // Builds a fresh map so computing bounds does not touch the map that the plot's own
        // datasets use; each copy below resets this map to data.
        DatasetSeriesMap datasetMap = createDataSetSeriesMap(chart);
        for(int ct = 0; ct < cSeriesTypes.size(); ct++) {
            IHasSeriesType.SeriesType type = cSeriesTypes.get(ct);
            CombinationPlotPartialDataset ds = new 
                CombinationPlotPartialDataset(chart, datasetMap, axisId.getIndex(), cSeriesTypes.get(ct)).
                    createCopyWith(data);
            IHasAxisBoundsInfo.AxisBounds b;
            // Stacked types use stacked bounds because their visible extent is the running sum of
            // series, not a single value.
            if(type == IHasSeriesType.SeriesType.StackedArea) {
                b = RendererUtilities.getStackedAreaRangeBounds(ds);
            } else if(type == IHasSeriesType.SeriesType.StackedBar) {
                b = RendererUtilities.getStackedBarRangeBounds(ds);
            } else {
                b = RendererUtilities.getRangeBounds(ds);
            }
            
            if(b.lowerBound < minimum) {
                minimum = b.lowerBound;
            }
            if(b.upperBound > maximum) {
                maximum = b.upperBound;
            }    
        }       
        return new IHasAxisBoundsInfo.AxisBounds(minimum, maximum);
    }

    @SuppressWarnings("nls")
    @Override
    protected void synchronizeAxis(Axis axis, AxisIdentifier ident, Q2DAxisFormat subxAxis) {
        super.synchronizeAxis(axis, ident, subxAxis);
        // Only value axes on the y side get margin and zero-inclusion tuning; other axes keep the
        // superclass settings.
        if(ident.getAxis() != AxisIdentifier.Axis.yAxis || !(axis instanceof ValueAxis)) {
            return;
        }
        boolean hasLineSeries = false;
        // Baseline margin of 5%, raised so that large line-series symbols are not clipped at the
        // plot edge.
        double margin = 0.05d;
        for(int ct = 0; ct < chart.getSeriesFormatCount(); ct++) {
            QLineSeriesFormat style = getChartType().getSeriesFormat(ct).getInterface(QLineSeriesFormat.class);
            if(style != null) {
                // Any line-capable series on any axis turns off zero inclusion for this axis, not
                // just series mapped to it.
                hasLineSeries = true;
                if(style.isVisible() && !(style.getChartSymbol() instanceof ChartSymbol.None) && 
                    style.getAxisIndex() == ident.getIndex()) {
                    // Margin grows with symbol size plus outline: size 16 and outline 4 give 20 /
                    // 200 = 0.1, while size 8 and outline 2 give only 0.05, which equals the
                    // baseline.
                    margin = Math.max(margin, (style.getChartSymbolSize() + 
                        style.getOutlineThickness()) / 200d);
                }
            }
        }
        
        SytalinCategoryPlot qCategoryPlot = ((SytalinCategoryPlot)localChart.getPlot());
        NumberAxis numberAxis = 
            AdaptableUtilities.getInterface(axis, NumberAxis.class);
        // With line series the range hugs the data instead of being pulled to zero; bar and
        // area-only charts keep zero in range so bars start from the axis.
        if(hasLineSeries) {
            if(numberAxis != null) {
                numberAxis.setAutoRangeStickyZero(false);
                numberAxis.setAutoRangeIncludesZero(false);
            }
        } else {
            if(numberAxis != null) {
                numberAxis.setAutoRangeStickyZero(true);
                numberAxis.setAutoRangeIncludesZero(true);
            }
            margin = 0.05;
        }

        // The margin is stored on the plot rather than per axis, so every y axis synchronized
        // writes the same pair of plot values.
        qCategoryPlot.setBaseUpperMargin(margin);
        qCategoryPlot.setBaseLowerMargin(margin);
        
    }
    
    private class CombinationCategoryPlotReporter extends CategoryPlotReporter {
        
        public CombinationCategoryPlotReporter(JFreeChart chart, QChartContext subxChart) {
            super(chart, subxChart);
        }
        
        @Override
        public SeriesPoint getSeriesPointAtLocation(Point2D point, boolean needsConfirmation) {
            return super.getSeriesPointAtLocation(point, needsConfirmation);
        }
        
        @Override
        public Point2D getSeriesPointLocation(int seriesIndex, int pointIndex) {
            // A MappedEntityCollection allows direct lookup by series and point; any other
            // collection is scanned in full for a CategoryItemEntity whose row and column keys map
            // back to the requested indexes.
            EntityCollection entityCollection = info.getEntityCollection();
            if(!(entityCollection instanceof MappedEntityCollection)) {
                Iterator<?> iterator = info.getEntityCollection().iterator();
                while(iterator.hasNext()) {
                    ChartEntity entity = (ChartEntity)iterator.next();
                    if(entity instanceof CategoryItemEntity) {
                        CategoryItemEntity cie = (CategoryItemEntity)entity;
                        int series = getSeriesIndex(cie.getDataset(), cie.getRowKey());
                        if(seriesIndex == series && pointIndex == getPointIndex(cie.getDataset(), cie.getColumnKey())) {
                            return getLocation(series, cie);
                        }
                    }
                }
            } else {
                ChartEntity entity = ((MappedEntityCollection)entityCollection).getChartEntity(seriesIndex, pointIndex);
                if(entity instanceof CategoryItemEntity) {
                    CategoryItemEntity cie = (CategoryItemEntity)entity;
                    int series = getSeriesIndex(cie.getDataset(), cie.getRowKey());
                    return getLocation(series, cie);
                }                
            }
            // Null when no rendered entity matches the requested series and point.
            return null;
        }
        
        private Point2D getLocation(int series, CategoryItemEntity cie) {
            boolean vertical = CombinationCategoryPlotRenderer.this.getChartType().getOrientation()
                == I2dChartType.Orientation.Vertical;
            // The series type picks the anchor shape: bars and areas delegate to their own
            // reporters, while lines and stacked bars fall through to the center of the entity's
            // bounding box.
            IHasSeriesType.SeriesType type = subxChart.getSeriesFormat(series).getInterface(IHasSeriesType.Single.class).
                getSeriesType();
            switch(type) {
            case Bar:
                return BarChartRenderer.Bar3DChartReporter.getLocation(cie, vertical);
            case Area:
            case StackedArea:
                return AreaPlotRenderer.AreaPlotReporter.getLocation(cie, vertical);
            default:
                return new Point2D.Double(cie.getArea().getBounds2D().getCenterX(), cie.getArea().getBounds2D().getCenterY());
            }
        }
    }
}
