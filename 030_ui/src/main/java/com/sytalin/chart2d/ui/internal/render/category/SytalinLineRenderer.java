/*
 * Draws category line charts on JFreeChart's LineAndShapeRenderer. It overrides the per-item
 * lookups so that line colour and stroke come per series, and symbol shape, fill and outline come
 * per item, from a PointAndLineFormatProvider. After the superclass draws an item, drawItem adds
 * high and low error bars when the dataset is a StatisticalCategoryDataset. Item labels go through
 * RendererUtilities, with this renderer supplying their line and background. initialise keeps the
 * state's entity collection for the labels, and setFormatProvider must come before drawing, since
 * drawItem stops without a provider.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chart.render.iapi.PointAndLineFormatProvider;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;
import com.sytalin.chart2d.ui.internal.RendererUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Line renderer for category charts: the series lines, symbols and outlines come from the format
 * provider (faded for what the selection leaves out), error bars from a statistical dataset, and
 * item labels are drawn with their background and line.
 */
public class SytalinLineRenderer extends LineAndShapeRenderer
		implements AbstractStatisticalCategoryPlotRenderer.StatisticalRenderer, QItemLabelRenderer
{
	/**
	 * Fully transparent; it is returned as the outline paint for a hidden outline, so outline
	 * drawing stays on for the other items.
	 */
	private static final Color cNoPaint = new Color(0, 0, 0, 0);

	private PointAndLineFormatProvider formatProvider;

	/**
	 * When true, each error bar ends in a crossbar 10 pixels wide.
	 */
	private boolean crossErrorBars = true;

	private Paint itemLabelLinePaint = Color.black;
	private Paint itemLabelBackground = Color.white;
	private Stroke itemLabelLineStroke;

	public SytalinLineRenderer()
	{
		// Lines and shapes are both on; the three calls below make the superclass use
		// getItemFillPaint and getItemOutlinePaint and draw outlines.
		super(true, true);
		setUseFillPaint(true);
		setUseOutlinePaint(true);
		setDrawOutlines(true);
	}

	public void setFormatProvider(PointAndLineFormatProvider provider)
	{
		if (provider == null)
			throw new IllegalArgumentException("Format provider cannot be null.");
		formatProvider = provider;
	}

	public void setShowCrossErrorBars(boolean visible)
	{
		crossErrorBars = visible;
		notifyListeners(new RendererChangeEvent(this));
	}

	public boolean isShowCrossErrorBars()
	{
		return crossErrorBars;
	}

	@Override
	public Paint getItemPaint(int row, int column)
	{
		// One colour per series: the column is ignored, so a line keeps its colour along every
		// point.
		return formatProvider.getLineColor(row);
	}

	@Override
	public Stroke getItemStroke(int row, int column)
	{
		return formatProvider.getLineStroke(row);
	}

	@Override
	public Paint getItemFillPaint(int row, int column)
	{
		return formatProvider.getSymbolPaint(row, column);
	}

	@Override
	public Paint getItemOutlinePaint(int row, int column)
	{
		// An invisible outline is painted transparent instead of skipped.
		return formatProvider.isOutlineVisible(row, column) ? formatProvider.getOutlinePaint(row, column) : cNoPaint;
	}

	@Override
	public Stroke getItemOutlineStroke(int row, int column)
	{
		return formatProvider.getOutlineStroke(row, column);
	}

	@Override
	public Shape getItemShape(int row, int column)
	{
		QChartSymbol symbol = formatProvider.getSymbol(row, column);
		// No symbol gives an empty rectangle, and getItemShapeVisible reports false for it, so
		// nothing shows.
		return symbol == null ? new Rectangle2D.Double() : symbol.getShape(formatProvider.getSymbolSize(row, column));
	}

	@Override
	public boolean getItemShapeVisible(int row, int column)
	{
		QChartSymbol symbol = formatProvider.getSymbol(row, column);
		// ChartSymbol.None counts as no symbol, just like null.
		return symbol != null && !(symbol instanceof ChartSymbol.None);
	}

	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
			CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass)
	{
		// Checked before the superclass asks the provider for any paint or stroke.
		if (formatProvider == null)
			throw new IllegalStateException("Cannot render with a null format provider.");
		super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);
		// Error bars go with the lines, under the symbols.
		Number value = dataset.getValue(row, column);
		// Error bars are drawn once, in pass 0, and only for a visible item that has a value in a
		// dataset that carries errors.
		if (pass != 0 || value == null || !getItemVisible(row, column) || !(dataset instanceof StatisticalCategoryDataset))
			return;
		StatisticalCategoryDataset statistics = (StatisticalCategoryDataset) dataset;
		RectangleEdge edge = plot.getRangeAxisEdge();
		boolean vertical = plot.getOrientation() == PlotOrientation.VERTICAL;
		// The bar stands on the category's middle and starts at the value's position on the range
		// axis.
		double at = domainAxis.getCategoryMiddle(column, getColumnCount(), dataArea, plot.getDomainAxisEdge());
		double from = rangeAxis.valueToJava2D(value.doubleValue(), dataArea, edge);
		g2.setPaint(formatProvider.getStatisticalAnnotationPaint(row, column));
		g2.setStroke(formatProvider.getStatisticalAnnotationStroke());
		// Index 0 is the high error, which is added to the value, and index 1 is the low error,
		// which is subtracted; a null error skips only that half.
		Number[] errors = { statistics.getHighErrorValue(row, column), statistics.getLowErrorValue(row, column) };
		for (int i = 0; i < errors.length; i++) {
			if (errors[i] == null)
				continue;
			// With value 4, high error 1.5 and low error 0.5, the bar runs from 4 up to 5.5 and
			// down to 3.5.
			double to = rangeAxis.valueToJava2D(value.doubleValue() + (i == 0 ? 1 : -1) * errors[i].doubleValue(),
					dataArea, edge);
			// In a vertical plot the bar is upright at x = at; horizontal plots swap the
			// coordinates.
			g2.draw(vertical ? new Line2D.Double(at, from, at, to) : new Line2D.Double(from, at, to, at));
			// The crossbar spans at - 5 to at + 5 across the end of the bar.
			if (crossErrorBars)
				g2.draw(vertical ? new Line2D.Double(at - 5, to, at + 5, to) : new Line2D.Double(to, at - 5, to, at + 5));
		}
	}

	@Override
	protected void drawItemLabel(Graphics2D g2, PlotOrientation orientation, CategoryDataset dataset, int row,
			int column, double x, double y, boolean negative)
	{
		CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
		if (generator == null)
			return;
		// negative comes from the superclass and chooses which label position applies.
		ItemLabelPosition position = negative ? getNegativeItemLabelPosition(row, column)
				: getPositiveItemLabelPosition(row, column);
		RendererUtilities.drawItemLabel(g2, generator.generateLabel(dataset, row, column), position,
				calculateLabelAnchorPoint(position.getItemLabelAnchor(), x, y, orientation),
				getItemLabelFont(row, column), getItemLabelPaint(row, column), this, negative, labelEntities);
	}

	/**
	 * The entities of the rendering in progress, for the label entities drawItemLabel adds.
	 */
	private EntityCollection labelEntities;

	@Override
	public CategoryItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, CategoryPlot plot, int rendererIndex,
			org.jfree.chart.plot.PlotRenderingInfo info)
	{
		CategoryItemRendererState state = super.initialise(g2, dataArea, plot, rendererIndex, info);
		// Taken anew for each rendering, so drawItemLabel adds label entities to the current one;
		// it may be null when no rendering info is gathered.
		labelEntities = state.getEntityCollection();
		return state;
	}

	public Paint getItemLabelLinePaint()
	{
		return itemLabelLinePaint;
	}

	public void setItemLabelLinePaint(Paint paint)
	{
		itemLabelLinePaint = paint;
		// Setters notify listeners so the chart redraws with the new label style.
		notifyListeners(new RendererChangeEvent(this));
	}

	public void setItemLabelLineStroke(Stroke stroke)
	{
		itemLabelLineStroke = stroke;
		notifyListeners(new RendererChangeEvent(this));
	}

	public Stroke getItemLabelLineStroke()
	{
		return itemLabelLineStroke;
	}

	public Paint getItemLabelBackground()
	{
		return itemLabelBackground;
	}

	public void setItemLabelBackground(Paint paint)
	{
		itemLabelBackground = paint;
		notifyListeners(new RendererChangeEvent(this));
	}
}
