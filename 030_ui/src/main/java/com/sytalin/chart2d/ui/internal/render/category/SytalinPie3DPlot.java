package com.sytalin.chart2d.ui.internal.render.category;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.data.general.PieDataset;

/**
 * The pie of a pie chart: 3D with a depth and a view angle, walls in their own paint per slice,
 * slices exploded by the format provider, and unselected slices faded.
 */
public class SytalinPie3DPlot extends PiePlot3D
{
	/**
	 * The depth the chart asks for, in percent of the pie height, before the view angle flattens it.
	 */
	private double depth = 12;

	/**
	 * Degrees above the pie's plane: 90 looks straight down and shows no wall.
	 */
	private double viewAngle = 45;

	private final Map<Comparable<?>, Paint> wallPaints = new HashMap<Comparable<?>, Paint>();

	private PieSliceFormatProvider formatProvider;

	public SytalinPie3DPlot(PieDataset dataset)
	{
		super(dataset);
		updateDepthFactor();
	}

	public void setDepth(double depth)
	{
		this.depth = depth;
		updateDepthFactor();
	}

	public void setViewAngle(double viewAngle)
	{
		this.viewAngle = viewAngle;
		updateDepthFactor();
	}

	private void updateDepthFactor()
	{
		setDepthFactor(Math.max(0.0, depth / 100.0 * Math.cos(Math.toRadians(viewAngle))));
	}

	/**
	 * Sets the paint of the wall (the 3D side) of the slice with the key.
	 */
	public void setSectionWallPaint(Comparable<?> key, Paint paint)
	{
		wallPaints.put(key, paint);
		fireChangeEvent();
	}

	public void setFormatProvider(PieSliceFormatProvider provider)
	{
		formatProvider = provider;
		fireChangeEvent();
	}

	@Override
	public double getExplodePercent(Comparable key)
	{
		double percent = super.getExplodePercent(key);
		if (formatProvider == null || getDataset() == null)
			return percent;
		int section = getDataset().getIndex(key);
		// A slice the chart does not explode stays whole.
		return section >= 0 && !formatProvider.isSliceExploded(section, getPieIndex()) ? 0.0 : percent;
	}

	@Override
	public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState, PlotRenderingInfo info)
	{
		keysOfPaints.clear();
		super.draw(g2, area, anchor, parentState, info);
	}

	/**
	 * The section paints handed out in this drawing, with their slices, so that each wall finds its
	 * slice.
	 */
	private final Map<Paint, Comparable<?>> keysOfPaints = new IdentityHashMap<Paint, Comparable<?>>();

	@Override
	protected Paint lookupSectionPaint(Comparable key, boolean autoPopulate)
	{
		Paint paint = fade(super.lookupSectionPaint(key, autoPopulate), key);
		if (paint != null)
			keysOfPaints.put(paint, key);
		return paint;
	}

	/**
	 * @return the paint faded when the selection leaves the slice out
	 */
	private Paint fade(Paint paint, Comparable<?> key)
	{
		int section = formatProvider == null || getDataset() == null || paint == null ? -1 : getDataset().getIndex(key);
		return section < 0 ? paint : formatProvider.fadeIfBackground(paint, section, getPieIndex());
	}

	@Override
	protected void drawSide(Graphics2D g2, Rectangle2D plotArea, Arc2D arc, Area front, Area back, Paint paint,
			Paint outlinePaint, Stroke outlineStroke, boolean drawFront, boolean drawBack)
	{
		Comparable<?> key = keysOfPaints.get(paint);
		Paint wall = key == null ? null : fade(wallPaints.get(key), key);
		super.drawSide(g2, plotArea, arc, front, back, wall != null ? wall : paint, outlinePaint, outlineStroke,
				drawFront, drawBack);
	}

	/**
	 * @return the point just outside the middle of the slice's arc, where a label line would meet it
	 */
	public static Point2D getOutsideCenterOfArc(Arc2D arc)
	{
		double angle = Math.toRadians(arc.getAngleStart() + arc.getAngleExtent() / 2);
		Rectangle2D frame = arc.getFrame();
		// Arc angles run counter-clockwise from three o'clock, with y growing downwards.
		double x = frame.getCenterX() + Math.cos(angle) * (frame.getWidth() / 2 + 4);
		double y = frame.getCenterY() - Math.sin(angle) * (frame.getHeight() / 2 + 4);
		return new Point2D.Double(x, y);
	}
}
