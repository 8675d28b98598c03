/*
 * Paints and strokes for each item are looked up in a GeneralItemFormatProvider that must be set
 * before any drawing. drawItem shrinks the data area by the two offsets and then hands off to the
 * JFreeChart box and whisker drawing, which asks the getters below for each item's colours. Item
 * label line paint, stroke and background are kept here, and each setter notifies renderer
 * listeners.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.data.category.CategoryDataset;

/**
 * Box and whisker renderer whose box fills and outlines come from the format provider; the whisker
 * caps are the cross bars. The 3D offsets are kept for the chart's depth settings; the boxes are
 * drawn flat in the data area shrunk by them.
 */
public class BoxAndWhisker3DRenderer extends BoxAndWhiskerRenderer
		implements AbstractStatisticalCategoryPlotRenderer.StatisticalRenderer, QItemLabelRenderer
{
	private final double xOffset;
	/**
	 * drawItem moves the area's top down by this and shortens its height by the same amount, while
	 * xOffset is taken off the width.
	 */
	private final double yOffset;

	/**
	 * Stays null until setFormatProvider is called; drawItem refuses to render without it.
	 */
	private GeneralItemFormatProvider formatProvider;

	private Paint itemLabelLinePaint = Color.black;
	private Paint itemLabelBackground = Color.white;
	/**
	 * Stays null until setItemLabelLineStroke is called.
	 */
	private Stroke itemLabelLineStroke;

	public BoxAndWhisker3DRenderer()
	{
		// With no depth, drawItem passes on an area equal to the data area.
		this(0, 0);
	}

	public BoxAndWhisker3DRenderer(double xOffset, double yOffset)
	{
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		// Whiskers take the item outline paint, so the choice in getItemOutlinePaint colours them
		// too.
		setUseOutlinePaintForWhiskers(true);
	}

	public double getXOffset()
	{
		return xOffset;
	}

	public double getYOffset()
	{
		return yOffset;
	}

	public void setFormatProvider(GeneralItemFormatProvider provider)
	{
		if (provider == null)
			throw new IllegalArgumentException("Format provider cannot be null.");
		formatProvider = provider;
	}

	public void setShowCrossErrorBars(boolean visible)
	{
		// The whisker width is a fraction of the box width: 1.0 gives caps as wide as the box, and
		// 0.0 gives no caps.
		setWhiskerWidth(visible ? 1.0 : 0.0);
	}

	public boolean isShowCrossErrorBars()
	{
		// Any positive width counts as shown, including one set through setWhiskerWidth.
		return getWhiskerWidth() > 0;
	}

	@Override
	public Paint getItemPaint(int row, int column)
	{
		return formatProvider.getPaint(row, column);
	}

	@Override
	public Paint getItemOutlinePaint(int row, int column)
	{
		// Without a visible outline, outlines and whiskers fall back to the statistical annotation
		// paint.
		return formatProvider.isOutlineVisible(row, column) ? formatProvider.getOutlinePaint(row, column)
				: formatProvider.getStatisticalAnnotationPaint(row, column);
	}

	@Override
	public Stroke getItemOutlineStroke(int row, int column)
	{
		return formatProvider.isOutlineVisible(row, column) ? formatProvider.getOutlineStroke(row, column)
				: formatProvider.getStatisticalAnnotationStroke();
	}

	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
			CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass)
	{
		if (formatProvider == null)
			throw new IllegalStateException("Cannot render with a null format provider.");
		// Example: a data area at (10, 20) sized 300 by 200, with offsets 12 and 8, becomes an
		// area at (10, 28) sized 288 by 192.
		Rectangle2D area = new Rectangle2D.Double(dataArea.getX(), dataArea.getY() + yOffset,
				dataArea.getWidth() - xOffset, dataArea.getHeight() - yOffset);
		super.drawItem(g2, state, area, plot, domainAxis, rangeAxis, dataset, row, column, pass);
	}

	public Paint getItemLabelLinePaint()
	{
		return itemLabelLinePaint;
	}

	public void setItemLabelLinePaint(Paint paint)
	{
		itemLabelLinePaint = paint;
		// Registered listeners are told of the change so the chart can be redrawn.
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
