/*
 * Draws a lit status lamp. It uses the same native box of 32.229 by 32.93, the same bezel,
 * highlight and lens geometry, and the same layer order as StatusLightOff. It differs in the lens
 * and shine gradients and in the symbol shapes. The constructor builds each path once and unions
 * them into one Area; getArea and draw share the translate-then-scale mapping onto the caller's
 * bounds, so the returned shape matches what is painted. Field initializers, including every
 * paint, run before the constructor body.
 */
package com.sytalin.canvas.ui.internal.widgets.svg;

import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class StatusLightOn implements XSVGInstance {

	/**
	 * Union of all constructor shapes in native units, read only by getArea; the open highlight
	 * arcs enter it as if closed.
	 */
	Area area;

	public StatusLightOn() {
		area = new Area();

		// Far edges of 1.98 + 30.25 and 2.68 + 30.25 give the native size of 32.23 by 32.93.
		shadowEllipse = new Ellipse2D.Double(1.9800000000000004, 2.6799999999999997, 30.25, 30.25);
		area.add(new Area(shadowEllipse));

		// Outer ring container
		outerRing = new Ellipse2D.Double(1.75, 1.75, 27.25, 27.25);
		area.add(new Area(outerRing));

		// Bezel ring path
		rimPath = new Path2D.Double();
		// Outer and inner circles of radii 15.125 and 12.75 run in opposite directions, so
		// non-zero winding fills only the ring between them.
		rimPath.moveTo(30.5, 15.375);
		rimPath.curveTo(30.5, 23.729, 23.729, 30.5, 15.375, 30.5);
		rimPath.curveTo(7.021000000000001, 30.5, 0.25, 23.729, 0.25, 15.375);
		rimPath.curveTo(0.25, 7.021000000000001, 7.021, 0.25, 15.375, 0.25);
		rimPath.curveTo(23.729, 0.25, 30.5, 7.021, 30.5, 15.375);
		rimPath.closePath();
		rimPath.moveTo(15.375, 2.625);
		rimPath.curveTo(8.333, 2.625, 2.625, 8.333, 2.625, 15.375);
		rimPath.curveTo(2.625, 22.417, 8.333, 28.125, 15.375, 28.125);
		rimPath.curveTo(22.417, 28.125, 28.125, 22.417, 28.125, 15.375);
		rimPath.curveTo(28.125, 8.333, 22.417, 2.625, 15.375, 2.625);
		rimPath.closePath();
		area.add(new Area(rimPath));

		// Reflection highlight (front)
		highlightArcA = new Path2D.Double();
		// Open arc that draw strokes and never fills.
		highlightArcA.moveTo(7.834, 28.475);
		highlightArcA.curveTo(3.5989999999999993, 25.795, 0.7869999999999999, 21.069000000000003, 0.7869999999999999,
				15.686000000000002);
		highlightArcA.curveTo(0.7869999999999999, 7.3320000000000025, 7.558, 0.5610000000000017, 15.911000000000001,
				0.5610000000000017);
		highlightArcA.curveTo(18.664, 0.5610000000000017, 21.246000000000002, 1.2960000000000016, 23.470000000000002,
				2.5820000000000016);
		area.add(new Area(highlightArcA));

		// Reflection highlight (back)
		highlightArcB = new Path2D.Double();
		highlightArcB.moveTo(7.585, 25.5);
		highlightArcB.curveTo(9.808, 27.385, 12.684999999999999, 28.521, 15.827000000000002, 28.521);
		highlightArcB.curveTo(22.869, 28.521, 28.577, 22.813000000000002, 28.577, 15.771);
		highlightArcB.curveTo(28.577, 11.975000000000001, 26.918000000000003, 8.567, 24.286, 6.231000000000002);
		area.add(new Area(highlightArcB));

		// Lens housing
		darkRingPath = new Path2D.Double();
		// Same geometry as rimPath, kept as its own path so it can be stroked dark gray over the
		// gradient fill.
		darkRingPath.moveTo(30.5, 15.375);
		darkRingPath.curveTo(30.5, 23.729, 23.729, 30.5, 15.375, 30.5);
		darkRingPath.curveTo(7.021000000000001, 30.5, 0.25, 23.729, 0.25, 15.375);
		darkRingPath.curveTo(0.25, 7.021000000000001, 7.021, 0.25, 15.375, 0.25);
		darkRingPath.curveTo(23.729, 0.25, 30.5, 7.021, 30.5, 15.375);
		darkRingPath.closePath();
		darkRingPath.moveTo(15.375, 2.625);
		darkRingPath.curveTo(8.333, 2.625, 2.625, 8.333, 2.625, 15.375);
		darkRingPath.curveTo(2.625, 22.417, 8.333, 28.125, 15.375, 28.125);
		darkRingPath.curveTo(22.417, 28.125, 28.125, 22.417, 28.125, 15.375);
		darkRingPath.curveTo(28.125, 8.333, 22.417, 2.625, 15.375, 2.625);
		darkRingPath.closePath();
		area.add(new Area(darkRingPath));

		// Lens surface
		lens = new Ellipse2D.Double(3.7680000000000007, 3.7880000000000003, 23.264, 23.264);
		area.add(new Area(lens));

		// Top shine
		topGlare = new Path2D.Double();
		topGlare.moveTo(5.978, 10.854);
		topGlare.curveTo(7.673, 7.36, 11.256, 4.951, 15.4, 4.951);
		topGlare.curveTo(19.536, 4.951, 23.112000000000002, 7.349, 24.812, 10.831);
		// The straight closing edge flattens the bottom of the shine.
		topGlare.lineTo(5.978, 10.854);
		topGlare.closePath();
		area.add(new Area(topGlare));

		// An outer rounded bar plus an inner one wound the opposite way, leaving a hollow outline
		// when filled. It spans y 11.783 to 18.391, larger than the matching bar in the unlit
		// lamp.
		symbolBar = new Path2D.Double();
		symbolBar.moveTo(12.817, 12.881);
		symbolBar.curveTo(12.817, 12.242, 13.06, 11.783, 13.862, 11.783);
		symbolBar.curveTo(14.663, 11.783, 14.906, 12.241999999999999, 14.906, 12.881);
		symbolBar.lineTo(14.906, 17.293);
		symbolBar.curveTo(14.906, 17.932, 14.663, 18.391, 13.862, 18.391);
		symbolBar.curveTo(13.06, 18.391, 12.817, 17.932, 12.817, 17.293);
		symbolBar.lineTo(12.817, 12.881);
		symbolBar.closePath();
		symbolBar.moveTo(13.412, 17.274);
		symbolBar.curveTo(13.412, 17.634, 13.483, 17.886, 13.862, 17.886);
		symbolBar.curveTo(14.24, 17.886, 14.311, 17.634, 14.311, 17.274);
		symbolBar.lineTo(14.311, 12.899000000000001);
		symbolBar.curveTo(14.311, 12.539000000000001, 14.24, 12.287, 13.862, 12.287);
		symbolBar.curveTo(13.483, 12.287, 13.412, 12.539000000000001, 13.412, 12.899000000000001);
		symbolBar.lineTo(13.412, 17.274);
		symbolBar.closePath();
		area.add(new Area(symbolBar));

		// One polygon of straight segments with two diagonal edges, spanning x 15.976 to 18.109
		// and y 11.837 to 18.337.
		symbolLetter = new Path2D.Double();
		symbolLetter.moveTo(17.588, 11.837);
		symbolLetter.lineTo(18.109, 11.837);
		symbolLetter.lineTo(18.109, 18.337);
		symbolLetter.lineTo(17.263, 18.337);
		symbolLetter.lineTo(16.516000000000002, 12.556999999999999);
		symbolLetter.lineTo(16.497000000000003, 12.556999999999999);
		symbolLetter.lineTo(16.497000000000003, 18.337);
		symbolLetter.lineTo(15.976000000000003, 18.337);
		symbolLetter.lineTo(15.976000000000003, 11.837);
		symbolLetter.lineTo(16.839000000000002, 11.837);
		symbolLetter.lineTo(17.568, 17.4);
		symbolLetter.lineTo(17.587, 17.4);
		symbolLetter.lineTo(17.587, 11.837);
		symbolLetter.closePath();
		area.add(new Area(symbolLetter));

	}

	@Override
	public SubxDimension getNativeSize() {
		// Far edges of the shadow ellipse, the widest and tallest shape.
		return new SubxDimension(32.229, 32.93);
	}

	/**
	 * A point (x, y) maps to (bounds.x + x * width / 32.229, bounds.y + y * height / 32.93).
	 * Bounds of 32.229 by 32.93 at the origin return the area unscaled, and a different aspect
	 * ratio stretches it.
	 */
	public Shape getArea(Rectangle2D bounds) {
		AffineTransform xform = new AffineTransform();
		xform.translate(bounds.getX(), bounds.getY());
		xform.scale(bounds.getWidth() / 32.229, bounds.getHeight() / 32.93);
		return xform.createTransformedShape(area);
	}

	/**
	 * About 15 percent black, alpha 38 of 255.
	 */
	Color shadowColor = new Color(0, 0, 0, 38);
	Ellipse2D.Double shadowEllipse;
	Ellipse2D.Double outerRing;
	Paint outerRingPaint = new LinearGradientPaint(15.3745f, 19.75f, 15.3745f, 28.375f, new float[] { 0.0f, 1.0f },
			new Color[] { new Color(82, 102, 130, 255), new Color(160, 183, 194, 255) },
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double rimPath;
	Paint rimPaint = new LinearGradientPaint(24.8789f, 24.0098f, 5.7539f, 6.6347f, new float[] { 0.0f, 1.0f },
			new Color[] { new Color(95, 121, 135, 255), new Color(169, 184, 210, 255) },
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Color whiteStroke = new Color(255, 255, 255, 255);
	Path2D.Double highlightArcA;
	Path2D.Double highlightArcB;
	Color darkGray = new Color(51, 51, 51, 255);
	Path2D.Double darkRingPath;
	Color black = new Color(0, 0, 0, 255);
	Ellipse2D.Double lens;
	/**
	 * Runs from white at the lower-left centre to green (RGB 7, 221, 7) at radius 12.3142;
	 * NO_CYCLE keeps the green beyond that radius.
	 */
	Paint lensPaint = new RadialGradientPaint(8.2852f, 25.5762f, 12.3142f, 8.2852f, 25.5762f,
			new float[] { 0.0f, 1.0f }, new Color[] { new Color(255, 255, 255, 255), new Color(7, 221, 7, 255) },
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double topGlare;
	/**
	 * Runs from y 6.1338 to 10.6567, a shorter span than the unlit lamp's, fading white into the
	 * same green as the lens.
	 */
	Paint glarePaint = new LinearGradientPaint(15.395f, 6.1338f, 15.395f, 10.6567f, new float[] { 0.0f, 1.0f },
			new Color[] { new Color(255, 255, 255, 255), new Color(7, 221, 7, 255) },
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	/**
	 * Opaque near-white for both symbol shapes, unlike the half-transparent gray of the unlit
	 * lamp.
	 */
	Color iconColor = new Color(242, 242, 242, 255);
	Path2D.Double symbolBar;
	Path2D.Double symbolLetter;
	/**
	 * Paints back to front on a scaled copy of g, so later layers cover earlier ones and the
	 * caller's state is left alone.
	 */
	@Override
	public void draw(Graphics2D g, Rectangle2D bounds) {
		g = (Graphics2D) g.create();
		g.translate(bounds.getX(), bounds.getY());
		// Stroke widths and gradient coordinates are applied after this scale, so they grow with
		// the bounds too.
		g.scale(bounds.getWidth() / 32.229, bounds.getHeight() / 32.93);

		g.setPaint(shadowColor);
		g.fill(shadowEllipse);

		// Outer ring container
		g.setPaint(outerRingPaint);
		g.fill(outerRing);

		// Bezel ring path
		g.setPaint(rimPaint);
		g.fill(rimPath);

		{
			// A separate copy for each stroked layer keeps the 0.5-unit stroke off g.
			Graphics2D ag = (Graphics2D) g.create();
			ag.setPaint(whiteStroke);
			ag.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			ag.setPaint(whiteStroke);
			ag.draw(highlightArcA);
			ag.dispose();
		}

		{
			Graphics2D ag = (Graphics2D) g.create();
			ag.setPaint(whiteStroke);
			ag.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			ag.setPaint(whiteStroke);
			ag.draw(highlightArcB);
			ag.dispose();
		}

		{
			Graphics2D ag = (Graphics2D) g.create();
			// Lens housing
			ag.setPaint(darkGray);
			ag.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			ag.setPaint(darkGray);
			ag.draw(darkRingPath);
			ag.dispose();
		}

		{
			Graphics2D ag = (Graphics2D) g.create();

			// Lens surface
			ag.setPaint(black);
			ag.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			// Fill first, then draw the black outline on top of it.
			ag.setPaint(lensPaint);
			ag.fill(lens);
			ag.setPaint(black);
			ag.draw(lens);

			ag.dispose();
		}

		// Top shine
		g.setPaint(glarePaint);
		// The shine goes over the lens fill.
		g.fill(topGlare);

		// The symbols are filled last, so nothing covers them.
		g.setPaint(iconColor);
		g.fill(symbolBar);

		g.setPaint(iconColor);
		g.fill(symbolLetter);

		// Disposes the copy made at the start of the method.
		g.dispose();
	}
}
