/*
 * Draws line plots with JFreeChart. createChart builds an XYPlot with one numeric domain axis and
 * one range axis per Y axis of the chart type. Each range axis shares its index with its own
 * Renderer and PlotDataset. The synchronization methods rebind the datasets to new data, show or
 * hide axes and set their margins, and push series style, label, interpolation and error-bar
 * settings into every renderer, ending with the format provider that drawing requires. The inner
 * Renderer draws in three passes, and PlotReporter reads the entities it records to map screen
 * points back to chart series points.
 */
package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartLabelFormat;
import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.axis.Q2DAxisFormat;
import com.sytalin.chart.core.api.charttypes.IHasDataLabels;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QLinedSeriesFormat;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.PointAndLineFormatProvider;
import com.sytalin.chart2d.core.api.QLinePlotType;
import com.sytalin.chart2d.core.api.QStatisticalLinePlotType;
import com.sytalin.chart2d.core.iapi.AbstractPlotChart;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.ChartLabelEntity;
import com.sytalin.chart2d.ui.internal.MappedEntityCollection;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

public class LinePlotRenderer extends AbstractXYPlotRenderer {
     
    @Override
    protected JFreeChart createChart() {
                
        NumberAxis xAxis = AxisFactory.createNumberAxis();
        // Lets the domain auto range start near the data minimum instead of being stretched to
        // include zero; range axes get the same setting in createRangeAxis.
        xAxis.setAutoRangeIncludesZero(false);   
                
        // The dataset, range axis and renderer are passed as null here; the loop below fills one
        // slot of each per Y axis through createRangeAxis.
        XYPlot plot = new SytalinXYPlot(null,xAxis,null,null);
        plot.setOrientation(PlotOrientation.VERTICAL);
        
        //There is one range (Y) axis for each Y axis of the chart type.
        int end = AxisIdentifier.count(getChartType().getAxes(), AxisIdentifier.Axis.yAxis);
        for (int ct = 0; ct < end; ct++) {
        	// Integer halving splits the axes between the two sides: with 4 Y axes, indices 0 and
        	// 1 go left and 2 and 3 go right; with 3, index 0 goes left and 1 and 2 go right.
        	AxisLocation location = (ct < end/2) ? AxisLocation.TOP_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT;
        	createRangeAxis(plot, ct, location);        	
        }
                     
        // The false argument asks JFreeChart to build the chart without a legend.
        JFreeChart localChart = new JFreeChart(null,null,plot,false);
        localChart.setBackgroundPaint(Color.white);
                                            
        return localChart;
    }

    protected void synchronizeWithChartData(QChartDataSource data) {
        XYPlot plot = localChart.getXYPlot();
        
        //Synch the datasets
        for (int ct = 0; ct < plot.getDatasetCount(); ct++) {
        	// Each slot is replaced with a copy bound to the new data source at the same index, so
        	// axis mapping and renderer pairing are kept; the cast relies on every slot holding a
        	// PlotDataset, as createRangeAxis sets up.
        	plot.setDataset(ct, ((PlotDataset)plot.getDataset(ct)).createCopyWith(data));
        }
        // The datasets are swapped first, so the plot already holds the new copies when the
        // superclass runs its own synchronization.
        super.synchronizeWithChartData(data);
    }

    @Override
    protected JFreeChartReporter createChartReporter() {
        return new PlotReporter(localChart, chart); 
    }

    private NumberAxis createRangeAxis(XYPlot plot, int axisIndex, AxisLocation location) {
        NumberAxis yAxis = AxisFactory.createNumberAxis();
        // The axis neither forces zero into its auto range nor snaps to zero, so values from 100
        // to 120 get an axis close to that span.
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setAutoRangeStickyZero(false);
        plot.setRangeAxis(axisIndex, yAxis);
        // One index ties the axis, renderer and dataset together; later code casts
        // plot.getRenderer(i) to Renderer and plot.getDataset(i) to PlotDataset on that basis.
        plot.setRenderer(axisIndex, new Renderer());
        plot.setRangeAxisLocation(axisIndex, location);
        //Each range axis gets its own dataset.
        plot.setDataset(axisIndex, new PlotDataset(chart, axisIndex));
        // Maps dataset i to range axis i, so its values are scaled against that axis rather than
        // the primary one.
        plot.mapDatasetToRangeAxis(axisIndex, axisIndex);
        return yAxis;
    }   
    
    
    @Override
    protected AbstractPlotChart getChartType() {
        // The cast requires the configured chart type to be an AbstractPlotChart.
        return (AbstractPlotChart)super.getChartType();
    }

    
    /**
     * Synchs the subx general series style with the jfreechart renderer.
     */
    @Override
    protected void synchronizeSeriesStyle(XYItemRenderer renderer, int series, QGeneralSeriesFormat style) {
        super.synchronizeSeriesStyle(renderer, series, style);
        // Lines are shown only when the series has a lined format whose pattern is not cNoLine; a
        // series without one is drawn with symbols only. The cast requires a renderer created in
        // createRangeAxis.
        QLinedSeriesFormat lineSource = style.getInterface(QLinedSeriesFormat.class);
        if (lineSource != null) {
            ((Renderer) renderer).setSeriesLinesVisible(series, lineSource.getLinePattern() != XLineStyle.LinePattern.cNoLine);
        } else {
            ((Renderer) renderer).setSeriesLinesVisible(series, false);
        }
    }
    
    @Override
    protected void synchronizeAxes(XYPlot plot, QChartDataSource data) {
        // The domain axis is always styled; each range axis is shown and styled only when
        // isAxisInUse reports it in use for the current series count, and is hidden otherwise.
        synchronizeAxisStyle(plot.getDomainAxis(), AxisIdentifier.cXAxis);
        for (int ct = 0; ct < plot.getRangeAxisCount(); ct++) {
            AxisIdentifier axisId = new AxisIdentifier(AxisIdentifier.Axis.yAxis, ct);
            Axis axis = plot.getRangeAxis(ct);
            if (isAxisInUse(axisId, data.getSeriesCount())) {
                    axis.setVisible(true);
                    synchronizeAxisStyle(axis, axisId);
            } else {
                axis.setVisible(false);
            }
        }
    }

    @Override
    protected void synchronizeAxis(Axis axis, AxisIdentifier ident, Q2DAxisFormat subxAxis) {
        super.synchronizeAxis(axis, ident, subxAxis);
        if (axis instanceof ValueAxis) {
            //Lets set the renderer margin based on if there are symbols in use in this axis.
            double margin = 0.05;
            for (int ct = 0; ct < chart.getSeriesFormatCount(); ct++) {
                // Every series format is checked and cast to QPointSeriesFormat, so the chart type
                // must supply point formats for all series.
                QPointSeriesFormat style = (QPointSeriesFormat) (getChartType()).getSeriesFormat(ct);
                if (style.isVisible() && !(style.getChartSymbol() instanceof ChartSymbol.None)) {
                    // For example, symbol size 12 with outline 2 gives 14/200 = 0.07, which
                    // replaces 0.05; size 6 with outline 1 gives 0.035, so the default stays.
                    margin = Math.max(margin, ((style.getChartSymbolSize() + style.getOutlineThickness()) / 200d));
                }
            }
            ((ValueAxis) axis).setUpperMargin(margin);
            ((ValueAxis) axis).setLowerMargin(margin);
        }
    }

    @Override
    protected void updateRenderers(XYPlot plot, QChartDataSource data) {
        // Because of the shared index set in createRangeAxis, walking the range axes also walks
        // their renderers and datasets.
        for (int ct = 0; ct < plot.getRangeAxisCount(); ct++) {
            updateRenderer(plot.getRenderer(ct), plot, ct, data);
        }
    }
    
    @Override
    protected void updateRenderer(final XYItemRenderer renderer, XYPlot plot, int index, final QChartDataSource data) {
        final IHasDataLabels hasLabels = getChartType().getInterface(IHasDataLabels.class);
        // Labels are enabled only when the chart type exposes IHasDataLabels with labels switched
        // on and the chart is not drawn as a thumbnail; otherwise they are turned off.
        if ((hasLabels != null) && hasLabels.isShowLabels() && !isThumbnail) {
            renderer.setBaseItemLabelsVisible(true);
            QChartLabelFormat chartLabelFormat = chart.getChartDefinition().getChartLabelFormat();
            renderer.setBaseItemLabelFont(FontUtilities.getFont(chartLabelFormat));
            renderer.setBaseItemLabelPaint(chartLabelFormat.getForegroundColor());

            //item label generator
            renderer.setBaseItemLabelGenerator(new XYItemLabelGenerator() {
                public String generateLabel(XYDataset dataset, int series, int item) {
                    //Dataset row -> chart series
                    int mappedSeries = ((PlotDataset) dataset).mapDatasetRowToSeries(series);
                    String []labelElements = getSeriesPointLabelElements(data, mappedSeries, item);
                    boolean isMultiline = hasLabels.isMultilineLabel();
                    return RendererUtilities.assembleSeriesPointLabel(labelElements, isMultiline);
                }
            });
            //additional options for item label renderer
            if (renderer instanceof QItemLabelRenderer) {
                // Renderer implements QItemLabelRenderer, so renderers built here always get the
                // label background and border line settings.
                QItemLabelRenderer renderer1 = (QItemLabelRenderer) renderer;
                renderer1.setItemLabelBackground(chartLabelFormat.getBackgroundColor());
                renderer1.setItemLabelLinePaint(chartLabelFormat.getLineStyle().getColor());
                renderer1.setItemLabelLineStroke(chartLabelFormat.getLineStyle().getLineStroke());
            }
        } else {
            renderer.setBaseItemLabelsVisible(false);
        }

        //Not all line charts carry interpolation info.
        if (getChartType().getInterface(QLinePlotType.class) != null) {
            ((Renderer) renderer).setInterpolateMissingValues(getChartType().getInterface(QLinePlotType.class).getInterpolateMissingValues());
        }

        //Stats on or off.
        if (getChartType() instanceof QStatisticalLinePlotType) {
            ((Renderer) renderer).setCrossErrorBars(((QStatisticalLinePlotType) getChartType()).isUseErrorBars());
        } else {
            ((Renderer) renderer).setCrossErrorBars(false);
        }

        PlotDataset dataset = (PlotDataset) plot.getDataset(index);
        
        // Walks every chart series and keeps only those with a non-negative row in this axis's
        // dataset; style and visibility are set under the dataset row index, not the chart series
        // index.
        int end = data.getSeriesCount();
        for (int ct = 0; ct < end; ct++) {
            int series = dataset.mapSeriesToDatasetRow(ct);
            if (series >= 0) {	
	            QGeneralSeriesFormat style = (QGeneralSeriesFormat) chart.getSeriesFormat(ct);
	
	            synchronizeSeriesStyle(renderer, series, style);
	            renderer.setSeriesVisible(series, style.isVisible());
            }
        }
        ((Renderer) renderer).setFormatProvider(new PointAndLineFormatProvider(chart, dataset, getSelection()));
    }


    /**
     * Returns the bounds for the domain axis based on the current data.
     */
    public IHasAxisBoundsInfo.AxisBounds getDomainAxisBounds(QChartDataSource dataSource) {
        // Builds a fresh dataset over every series of the data source and reads its smallest and
        // largest x values.
        SytalinXYDataset ds = new SytalinXYDataset(chart, dataSource);
        double min = ds.findDomainLowerBound();
        double max = ds.findDomainUpperBound();
        
        return new IHasAxisBoundsInfo.AxisBounds(min, max);
    }

    /**
     * Returns the bounds for a range axis based on the current data.
     */
    public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource dataSource, AxisIdentifier axisId) {
        // Builds a fresh dataset over the whole data source and leaves the range extremes to
        // RendererUtilities.getRangeBounds.
        SytalinXYDataset dataset = new SytalinXYDataset(chart, dataSource); 
        return RendererUtilities.getRangeBounds(dataset);
    }

    
    /**
     * Overrides XYLineAndShapeRenderer to get hooks in for selection, format, and chart symbol.
     */
    private class Renderer extends XYLineAndShapeRenderer implements QItemLabelRenderer {
        private static final long serialVersionUID = -3841040985766484212L;

        //State for formatting and statistics.
        private PointAndLineFormatProvider formatProvider;
        /**
         * Starts true, but updateRenderer overwrites it on every update.
         */
        private boolean crossErrorBars = true;
        private boolean interpolate = false;
        /**
         * The last point with non-null x and y drawn in the current series, used as the line start
         * when interpolating across missing values; cleared in initialise and at item 0.
         */
        private SubxPoint lastPoint;

        //Rendering values for implementing QItemLabelRenderer
        private Paint itemLabelLinePaint = Color.black;
        private Paint itemLabelBackground = Color.white;
        /**
         * Null until setItemLabelLineStroke is called.
         */
        private Stroke itemLabelLineStroke;
        

        /**
         * Creates a custom renderer that draws outlines and uses the fill paint.
         */
        protected Renderer() {
            super();
            this.setDrawOutlines(true);
            this.setUseFillPaint(true);
            // Symbols are not taken from the base shape table; drawItem draws them through
            // ChartSymbol.draw using the format provider.
            this.setAutoPopulateSeriesShape(false);
        }

        public void setFormatProvider(PointAndLineFormatProvider formatProvider) {
            if (formatProvider == null) {
                // Rejects null so that a provider, once set, is always usable by drawItem.
                throw new IllegalArgumentException("Format provider cannot be null.");
            }
            this.formatProvider = formatProvider;
        }

        public void setCrossErrorBars(boolean value) {
            crossErrorBars = value;
            // The change event lets listening plots redraw with the new setting.
            notifyListeners(new RendererChangeEvent(this));
        }
        
        public void setInterpolateMissingValues(boolean interpolate) {
            this.interpolate = interpolate;
            notifyListeners(new RendererChangeEvent(this));
        }

        @Override
        public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset data, PlotRenderingInfo info) {
            // Clears the carried point at the start of each render, so a point from an earlier
            // redraw never becomes a line start.
            lastPoint = null;
            return super.initialise(g2, dataArea, plot, data, info);
        }
        @Override
        public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, 
                XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, 
                CrosshairState crosshairState, int pass) {
            if (formatProvider == null) {
                throw new IllegalStateException("Cannot render with a null format provider.");
            }

            // Each series starts its own line, so a point from another series is never joined.
            if (item == 0) {
                lastPoint = null;
            }

            // do nothing if item is not visible
            Number xValue = dataset.getX(series, item);
            Number yValue = dataset.getY(series, item);
            // An item with a missing x or y draws nothing in any pass and leaves lastPoint
            // unchanged, which is what lets interpolation bridge the gap.
            if ((xValue == null) || (yValue == null)) { return; }
            Boolean visible = getSeriesVisible(series);
            if ((visible != null) && !visible) { return; }
            PlotOrientation orientation = plot.getOrientation();

            //Convert x and y from data to java coords.
            double x1 = domainAxis.valueToJava2D(xValue.doubleValue(), dataArea, plot.getDomainAxisEdge());
            double y1 = rangeAxis.valueToJava2D(yValue.doubleValue(), dataArea, plot.getRangeAxisEdge());

            // Line drawing pass - from point to point.
            if (pass == 0 && (getItemLineVisible(series, item)) && (item != 0)) {
                Number previousXValue = null;
                Number previousYValue = null;
                previousXValue = dataset.getX(series, item - 1);
                previousYValue = dataset.getY(series, item - 1);
                // Example: items (1,5), (2,null), (3,7). Item 1 returns early, so at item 2
                // lastPoint is still (1,5) and the line runs from (1,5) to (3,7); without
                // interpolation the null predecessor stops the line.
                if (interpolate && (lastPoint != null)) {
                    previousXValue = new Double(lastPoint.x);
                    previousYValue = new Double(lastPoint.y);
                }
                if ((previousXValue != null) && (previousYValue != null)) {
                    //Convert x and y from data to java coords.
                    double x0 = domainAxis.valueToJava2D(previousXValue.doubleValue(), dataArea, plot.getDomainAxisEdge());
                    double y0 = rangeAxis.valueToJava2D(previousYValue.doubleValue(), dataArea, plot.getRangeAxisEdge());

                    //Draw the line from the previous point to this one.
                    Line2D line = null;
                    // HORIZONTAL swaps the screen coordinates, so range values run along x.
                    if (orientation == PlotOrientation.HORIZONTAL) {
                        line = new Line2D.Double(y0, x0, y1, x1);
                    } else if (orientation == PlotOrientation.VERTICAL) {
                        line = new Line2D.Double(x0, y0, x1, y1);
                    }
                    g2.setPaint(formatProvider.getLineColor(series));
                    g2.setStroke(formatProvider.getLineStroke(series));
                    g2.draw(line);
                }
            }
            // Recorded on every pass, although only the line pass reads it.
            lastPoint = new SubxPoint(xValue.doubleValue(), yValue.doubleValue());

            //Error bars and symbols.
            PlotDataset statData = (PlotDataset) dataset;

            RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
            Line2D line = null;

            //Set style for annotation line
            g2.setPaint(formatProvider.getStatisticalAnnotationPaint(series, item));
            g2.setStroke(formatProvider.getStatisticalAnnotationStroke());

            //The label is placed at the outer end of the error bar, if there is one.
            double labelX = x1;
            double labelY = y1;   //Default if no error bars exist.
            // The label defaults to the data point and moves to the outer end of an error bar,
            // chosen by the sign of y below.
            Number highNumber = statData.getYHighErrorValue(series, item);
            if (highNumber != null) {
                //If we are positive if is always the high value.
                double yyValue = yValue.doubleValue();
                double high2 = rangeAxis.valueToJava2D(
                        yyValue + highNumber.doubleValue(), dataArea, yAxisLocation);
            	// Only non-negative values move the label to the high end; for example, y=10 with
            	// high error 2 puts it at the screen position of 12.
            	if (yyValue >= 0)  labelY = high2;       	
             }
            
            Number lowNumber = statData.getYLowErrorValue(series, item);
            if (lowNumber != null) {
                //If we are negative if is always the low value.
                double yyValue = yValue.doubleValue();
                double low2 = rangeAxis.valueToJava2D(yyValue - lowNumber.doubleValue(), dataArea, yAxisLocation);
            	// Only negative values use the low end; for example, y=-4 with low error 1 puts
            	// the label at the screen position of -5.
            	if (yyValue < 0)   labelY = low2;
             }
            
            
            // Pass 1 draws error bars, then the symbol on top of them, then records the hit
            // entity, all using the annotation paint and stroke set above.
            if (pass == 1) {
                //Only draw error bars if defined.
                if (highNumber != null) {
                    double high = rangeAxis.valueToJava2D(
                            yValue.doubleValue() + highNumber.doubleValue(),
                            dataArea, yAxisLocation);
                    if (crossErrorBars) {
                        if (orientation == PlotOrientation.VERTICAL) {
                            // The crossbar reaches 5 pixels either side of the point, 10 pixels in
                            // all.
                            line = new Line2D.Double(x1 - 5.0f, high, x1 + 5.0f, high);
                        } else { //horizontal
                            line = new Line2D.Double(high, x1 - 5.0f, high, x1 + 5.0f);
                        }
                        g2.draw(line);
                    }
                    //Draw line from point to error bar.
                    if (orientation == PlotOrientation.VERTICAL) {
                        line = new Line2D.Double(x1, y1, x1, high);
                    } else {
                        line = new Line2D.Double(y1, x1, high, x1);
                    }
                    g2.draw(line);
                }
                //This section handles the lower bar if there was one.
                if (lowNumber != null) {
                    double low = rangeAxis.valueToJava2D(
                            yValue.doubleValue() - lowNumber.doubleValue(),
                            dataArea, yAxisLocation);
                    if (crossErrorBars) {
                        if (orientation == PlotOrientation.VERTICAL) {
                            line = new Line2D.Double(x1 - 5.0f, low, x1 + 5.0f, low);
                        } else {
                            line = new Line2D.Double(low, x1 - 5.0f, low, x1 + 5.0f);
                        }
                        g2.draw(line);
                    }
                    //Draw line from point to error bar.
                    if (orientation == PlotOrientation.VERTICAL) {
                        line = new Line2D.Double(x1, low, x1, y1);
                    } else {
                        line = new Line2D.Double(low, x1, y1, x1);
                    }
                    g2.draw(line);
                } //End of if there was a lower bar.

                // Draw the symbol
                Shape shape = null;
                {
                    QChartSymbol symbol = formatProvider.getSymbol(series, item);
                    int size = formatProvider.getSymbolSize(series, item);
                    if (orientation == PlotOrientation.HORIZONTAL) {
                        shape = ChartSymbol.draw(g2, symbol, (float) y1, (float) x1, size,
                            formatProvider.getSymbolPaint(series, item),
                            formatProvider.getOutlinePaint(series, item), formatProvider.getOutlineStroke(series, item));
                    } else if (orientation == PlotOrientation.VERTICAL) {
                        shape = ChartSymbol.draw(g2, symbol, (float) x1, (float) y1, size, 
                            formatProvider.getSymbolPaint(series, item),
                            formatProvider.getOutlinePaint(series, item), formatProvider.getOutlineStroke(series, item));
                    }
                }
                // Entities are recorded only when rendering info is being collected, as
                // PlotReporter later needs them for hit testing.
                if (state.getInfo() != null) {
                    EntityCollection entities = state.getEntityCollection();
                    if (entities != null && shape != null) {
                        String tip = null;
                        XYToolTipGenerator tipster = getToolTipGenerator(series, item);
                        if (tipster != null) {
                            tip = tipster.generateToolTip(dataset, series, item);
                        }
                        String url = null;
                        if (getURLGenerator() != null) {
                            url = getURLGenerator().generateURL(dataset, series, item);
                        }
                        Rectangle b = shape.getBounds();
                        // Very small symbols get a bigger hit area; a 1 by 1 bound grows by 2 on
                        // each side to 5 by 5.
                        if ((b.getWidth() < 2) || (b.getHeight() < 2)) {
                            b.grow(2, 2);
                            shape = b;
                        }
                        // The entity stores the dataset row, not the chart series; PlotReporter
                        // maps it back.
                        XYItemEntity entity = new XYItemEntity(shape, dataset, series, item, tip, url);
                        entities.add(entity);
                    }
                }
            }

            //Draw the item labels.
            if (pass == 2) {            	
                if (isItemLabelVisible(series, item)) {
                    if (orientation == PlotOrientation.HORIZONTAL) {
                        // labelX and labelY are computed in vertical terms, so for HORIZONTAL they
                        // are passed swapped, matching the swapped line and symbol coordinates.
                        drawItemLabel(g2, state, orientation, dataset, series, item, labelY, labelX,
                                          (yValue.doubleValue() < 0.0));
                    } else if (orientation == PlotOrientation.VERTICAL) {
                        drawItemLabel(g2, state, orientation, dataset, series, item, labelX, labelY,
                                          (yValue.doubleValue() < 0.0));
                    }
                }               
            }
        }

        /**
         * Draws one label at the given screen point, with negative choosing the negative label
         * position, and records its bounds as an entity.
         */
        protected void drawItemLabel(Graphics2D g, XYItemRendererState state, PlotOrientation orientation, XYDataset dataset, int series, int item, double x, double y, boolean negative) {

            XYItemLabelGenerator generator = getItemLabelGenerator(series, item);
            if (generator != null) {

                String label = generator.generateLabel(dataset, series, item);

                //don't want to draw an invisible label
                if (label == null || label.trim().length() == 0) {
                    return;
                }

                // Works on a copy so that the font and paint changes do not leak into later
                // drawing; the copy is disposed in finally even if drawing throws.
                Graphics2D g2 = (Graphics2D) g.create();

                try {
                    Font labelFont = getItemLabelFont(series, item);
                    g2.setFont(labelFont);
                    Paint paint = getItemLabelPaint(series, item);

                    ItemLabelPosition position = null;
                    if (!negative) {
                        position = getPositiveItemLabelPosition(series, item);
                    } else {
                        position = getNegativeItemLabelPosition(series, item);
                    }

                    // The anchor is offset from the point by the position's anchor, and the
                    // rotated text bounds found here serve both for drawing the background and as
                    // the entity area.
                    Point2D anchorPoint = calculateLabelAnchorPoint(position.getItemLabelAnchor(), x, y, orientation);
                    Shape shape = RendererUtilities.calculateRotatedStringBounds(label, g2, (float) anchorPoint.getX(),
                                                 (float) anchorPoint.getY(), position.getTextAnchor(), position.getAngle(),
                                                 position.getRotationAnchor());
                    Paint background = getItemLabelBackground();
                    Stroke stroke = getItemLabelLineStroke();
                    Paint linePaint = getItemLabelLinePaint();
                    RendererUtilities.drawLabel(g2, label, position, anchorPoint, labelFont, paint, background, linePaint, stroke, shape, negative);
                    EntityCollection entities = state.getEntityCollection();
                    if (entities != null) {
                        // Records the label's area in the same collection as the item entities,
                        // next to the point entities.
                        ChartLabelEntity entity = new ChartLabelEntity(shape);
                        entities.add(entity);
                    }
                } finally {
                    g2.dispose();
                }
            }
        }

        // To setup pass count
        @Override
        public int getPassCount() {
            // Pass 0 draws lines, pass 1 draws error bars, symbols and hit entities, and pass 2
            // draws labels.
            return 3;
        }

        public Paint getItemLabelLinePaint() {
            return itemLabelLinePaint;
        }

        public void setItemLabelLinePaint(Paint itemLabelLinePaint) {
            this.itemLabelLinePaint = itemLabelLinePaint;
            this.notifyListeners(new RendererChangeEvent(this));
        }

        public void setItemLabelLineStroke(Stroke itemLabelLineStyle) {
            this.itemLabelLineStroke = itemLabelLineStyle;
            this.notifyListeners(new RendererChangeEvent(this));
        }

        public Stroke getItemLabelLineStroke() {
            return itemLabelLineStroke;
        }

        public Paint getItemLabelBackground() {
            return itemLabelBackground;
        }

        public void setItemLabelBackground(Paint itemLabelBackground) {
            this.itemLabelBackground = itemLabelBackground;
            this.notifyListeners(new RendererChangeEvent(this));
        }
    }

    /**
     * Reads the entity collection filled during drawing and converts each XYItemEntity's dataset
     * row back to a chart series index, so callers always see chart series numbers.
     */
    private static class PlotReporter extends XYPlotReporter {
        protected PlotReporter(JFreeChart chart, QChartContext subxChart) {
            super(chart, subxChart);      
        }

        @Override
        public SeriesPoint getSeriesPointAtLocation(Point2D point, boolean needsConfirmation) {
            // Returns null when the point hits nothing or hits an entity that is not an item, such
            // as a label.
            ChartEntity entity = info.getEntityCollection().getEntity(point.getX(), point.getY());
            if (entity instanceof XYItemEntity) {
                XYItemEntity xyie = (XYItemEntity) entity;
                int series = ((PlotDataset) xyie.getDataset()).mapDatasetRowToSeries(xyie.getSeriesIndex());
                return new SeriesPoint(series, xyie.getItem());
            }
            return null;
        }

        public Point2D getSeriesPointLocation(int seriesIndex, int pointIndex) {
            EntityCollection entityCollection = info.getEntityCollection();
            //if the mapped entity collection is being used, this will be more efficient
            if (!(entityCollection instanceof MappedEntityCollection)) {
                Iterator<?> iterator = entityCollection.iterator();
                while (iterator.hasNext()) {
                    ChartEntity entity = (ChartEntity) iterator.next();
                    if (entity instanceof XYItemEntity) {
                        XYItemEntity xyie = (XYItemEntity) entity;
                        int series = ((PlotDataset) xyie.getDataset()).mapDatasetRowToSeries(xyie.getSeriesIndex());
                        if ((seriesIndex == series) && (pointIndex == xyie.getItem())) {
                            // The location reported is the center of the entity's hit area.
                            java.awt.geom.Rectangle2D bounds = xyie.getArea().getBounds2D();
                            return new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
                        }
                    }
                }
            } else {
                // This lookup uses the chart series index directly, without mapping through a
                // dataset row.
                ChartEntity entity = ((MappedEntityCollection) entityCollection).getChartEntity(seriesIndex, pointIndex);
                if (entity instanceof XYItemEntity) {
                    XYItemEntity xyie = (XYItemEntity) entity;
                    java.awt.geom.Rectangle2D bounds = xyie.getArea().getBounds2D();
                    return new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
                }
            }   
            // Null when no entity matches, for example when the point was never drawn or entities
            // were not collected.
            return null;
        }

        @Override
        public int getSeriesIndex(Dataset dataset, Comparable<?> key) {
            // The superclass yields a dataset row, which is mapped to the chart series index as in
            // the other lookups.
            int row = super.getSeriesIndex(dataset, key);
            return ((PlotDataset) dataset).mapDatasetRowToSeries(row);
        }
    }
}
