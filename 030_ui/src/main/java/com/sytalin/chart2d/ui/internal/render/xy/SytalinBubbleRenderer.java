/*
 * Draws XY bubbles through JFreeChart's XYBubbleRenderer, overriding the per-item fill, outline
 * paint and outline stroke lookups so that each comes from a GeneralItemFormatProvider for the
 * series and item. setFormatProvider must be called before drawing, since drawItem stops without a
 * provider.
 */
package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBubbleRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;

/**
 * Bubble renderer whose bubble fills and outlines come from the format provider, faded for what
 * the selection leaves out.
 */
public class SytalinBubbleRenderer extends XYBubbleRenderer
{
	/**
	 * Fully transparent; used as the outline paint where the provider hides the outline.
	 */
	private static final Color cNoPaint = new Color(0, 0, 0, 0);

	private GeneralItemFormatProvider formatProvider;

	/**
	 * @param scaleType how the bubble size is scaled: XYBubbleRenderer.SCALE_ON_BOTH_AXES,
	 *            SCALE_ON_DOMAIN_AXIS or SCALE_ON_RANGE_AXIS
	 */
	public SytalinBubbleRenderer(int scaleType)
	{
		// The scale type is passed on unchanged; the superclass decides how bubble sizes map to
		// the axes.
		super(scaleType);
	}

	public void setFormatProvider(GeneralItemFormatProvider provider)
	{
		if (provider == null)
			throw new IllegalArgumentException("Format provider cannot be null.");
		formatProvider = provider;
	}

	@Override
	public Paint getItemPaint(int series, int item)
	{
		return formatProvider.getPaint(series, item);
	}

	@Override
	public Paint getItemOutlinePaint(int series, int item)
	{
		// A hidden outline is drawn transparent rather than left out.
		return formatProvider.isOutlineVisible(series, item) ? formatProvider.getOutlinePaint(series, item) : cNoPaint;
	}

	@Override
	public Stroke getItemOutlineStroke(int series, int item)
	{
		return formatProvider.getOutlineStroke(series, item);
	}

	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
			XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
			CrosshairState crosshairState, int pass)
	{
		// Checked before the superclass calls any of the overridden lookups.
		if (formatProvider == null)
			throw new IllegalStateException("Cannot render with a null format provider.");
		super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
	}
}
