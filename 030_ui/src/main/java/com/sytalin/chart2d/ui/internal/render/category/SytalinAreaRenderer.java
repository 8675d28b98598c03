/*
 * Draws category area charts through JFreeChart's AreaRenderer, taking each item's fill from a
 * GeneralItemFormatProvider. Item labels are drawn by RendererUtilities, which gets this renderer
 * as the QItemLabelRenderer that supplies the label line paint, stroke and background. initialise
 * stores the state's entity collection, so that drawItemLabel, which the superclass calls during
 * drawItem, can add label entities to it. setFormatProvider has to be called before the first
 * drawing, because drawItem stops without a provider.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;
import com.sytalin.chart2d.ui.internal.RendererUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.data.category.CategoryDataset;

/**
 * Area renderer for category charts whose fills come from the format provider (faded for what the
 * selection leaves out) and whose item labels have a background and line.
 */
public class SytalinAreaRenderer extends AreaRenderer implements QItemLabelRenderer
{
	/**
	 * Set only through setFormatProvider, which refuses null; getItemPaint reads it directly, so
	 * it must be set before any paint is asked for.
	 */
	private GeneralItemFormatProvider formatProvider;

	private Paint itemLabelLinePaint = Color.black;
	private Paint itemLabelBackground = Color.white;
	/**
	 * Null until setItemLabelLineStroke is called.
	 */
	private Stroke itemLabelLineStroke;

	/**
	 * The entities of the rendering in progress, for the label entities.
	 */
	private EntityCollection labelEntities;

	public void setFormatProvider(GeneralItemFormatProvider provider)
	{
		if (provider == null)
			throw new IllegalArgumentException("Format provider cannot be null.");
		formatProvider = provider;
	}

	@Override
	public Paint getItemPaint(int row, int column)
	{
		return formatProvider.getPaint(row, column);
	}

	@Override
	public CategoryItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, CategoryPlot plot, int rendererIndex,
			PlotRenderingInfo info)
	{
		CategoryItemRendererState state = super.initialise(g2, dataArea, plot, rendererIndex, info);
		// Replaced on each initialise, so the labels of a rendering go into that rendering's
		// collection; it may be null when no rendering info is gathered.
		labelEntities = state.getEntityCollection();
		return state;
	}

	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
			CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass)
	{
		// Fails with a clear message before the superclass starts asking getItemPaint for fills.
		if (formatProvider == null)
			throw new IllegalStateException("Cannot render with a null format provider.");
		super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);
	}

	@Override
	protected void drawItemLabel(Graphics2D g2, PlotOrientation orientation, CategoryDataset dataset, int row,
			int column, double x, double y, boolean negative)
	{
		CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
		if (generator == null)
			return;
		// The superclass sets negative for a value below zero, and that picks the negative label
		// position.
		ItemLabelPosition position = negative ? getNegativeItemLabelPosition(row, column)
				: getPositiveItemLabelPosition(row, column);
		// The anchor is worked out from the item's point x, y in the plot's orientation, and label
		// entities go into the collection captured in initialise.
		RendererUtilities.drawItemLabel(g2, generator.generateLabel(dataset, row, column), position,
				calculateLabelAnchorPoint(position.getItemLabelAnchor(), x, y, orientation),
				getItemLabelFont(row, column), getItemLabelPaint(row, column), this, negative, labelEntities);
	}

	public Paint getItemLabelLinePaint()
	{
		return itemLabelLinePaint;
	}

	public void setItemLabelLinePaint(Paint paint)
	{
		itemLabelLinePaint = paint;
		// Notifying listeners lets the chart redraw with the new label setting; the other two
		// label setters do the same.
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
