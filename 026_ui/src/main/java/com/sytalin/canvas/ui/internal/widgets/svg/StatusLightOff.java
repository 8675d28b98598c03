/*
 * Draws an unlit status lamp as vector art in a native box of 32.229 by 32.93 units, and reports
 * the union of its shapes as a hit region. The constructor builds each path once and adds it to
 * one Area. Both draw and getArea map the native box onto the caller's bounds with the same
 * translate-then-scale step, so the returned shape lines up with the painted image. Drawing fills
 * or strokes the layers back to front, so each later layer covers the earlier ones. Paints and
 * colors are field initializers, which Java runs before the constructor body even though they
 * appear after it.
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

public class StatusLightOff implements XSVGInstance {

	/**
	 * Union of every shape built in the constructor, in native units; getArea transforms it and
	 * draw never reads it. Because Area treats an open path as closed, the two stroked highlight
	 * arcs add the region their chord encloses, not just their thin outline.
	 */
	Area area;

	public StatusLightOff() {
		area = new Area();

		// The shadow ellipse sets the native size: 1.98 + 30.25 = 32.23 wide and 2.68 + 30.25 =
		// 32.93 high, matching getNativeSize.
		shadowEllipse = new Ellipse2D.Double(1.9800000000000004, 2.6799999999999997, 30.25, 30.25);
		area.add(new Area(shadowEllipse));

		// Outer ring container
		outerRing = new Ellipse2D.Double(1.75, 1.75, 27.25, 27.25);
		area.add(new Area(outerRing));

		// Bezel ring path
		rimPath = new Path2D.Double();
		// Outer circle, centred at (15.375, 15.375) with radius 15.125, traced clockwise on
		// screen. The second subpath below, radius 12.75, runs the opposite way, so the default
		// non-zero winding rule leaves a ring 2.375 units wide rather than a filled disc.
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
		// Open arc around the lower left and top of the rim, ending at (23.47, 2.58); draw strokes
		// it rather than filling it.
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
		// Companion open arc along the bottom and right side, also only stroked.
		highlightArcB.moveTo(7.585, 25.5);
		highlightArcB.curveTo(9.808, 27.385, 12.684999999999999, 28.521, 15.827000000000002, 28.521);
		highlightArcB.curveTo(22.869, 28.521, 28.577, 22.813000000000002, 28.577, 15.771);
		highlightArcB.curveTo(28.577, 11.975000000000001, 26.918000000000003, 8.567, 24.286, 6.231000000000002);
		area.add(new Area(highlightArcB));

		// Lens housing
		darkRingPath = new Path2D.Double();
		// Same two opposed subpaths as rimPath; draw strokes this copy in dark gray, outlining
		// both edges of the rim.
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
		// Lens disc of radius 11.632 centred near (15.4, 15.42), sitting inside the rim's inner
		// edge of radius 12.75.
		area.add(new Area(lens));

		// Top shine
		topGlare = new Path2D.Double();
		topGlare.moveTo(5.978, 10.854);
		topGlare.curveTo(7.673, 7.36, 11.256, 4.951, 15.4, 4.951);
		topGlare.curveTo(19.536, 4.951, 23.112000000000002, 7.349, 24.812, 10.831);
		// The closing straight edge at about y = 10.85 cuts the dome-shaped shine off flat along
		// its bottom.
		topGlare.lineTo(5.978, 10.854);
		topGlare.closePath();
		area.add(new Area(topGlare));

		// Small curved blob right of the lens centre, filled with translucent white in draw.
		indicatorIcon = new Path2D.Double();
		indicatorIcon.moveTo(24.341, 16.085);
		indicatorIcon.curveTo(24.095000000000002, 16.011, 23.830000000000002, 16.063000000000002, 23.572000000000003,
				16.198);
		indicatorIcon.curveTo(23.744000000000003, 15.453000000000001, 23.354000000000003, 14.705, 22.659000000000002,
				14.496);
		indicatorIcon.curveTo(21.931, 14.276, 21.152, 14.729000000000001, 20.918000000000003, 15.508000000000001);
		indicatorIcon.curveTo(20.684, 16.285, 21.084000000000003, 17.093, 21.812, 17.313000000000002);
		indicatorIcon.curveTo(22.07, 17.391000000000002, 22.334, 17.380000000000003, 22.579, 17.304000000000002);
		indicatorIcon.curveTo(22.475, 17.507, 22.379, 17.724000000000004, 22.308, 17.961000000000002);
		indicatorIcon.curveTo(21.928, 19.223000000000003, 22.223, 20.427000000000003, 22.967, 20.650000000000002);
		indicatorIcon.curveTo(23.711, 20.873, 24.62, 20.034, 25.0, 18.773);
		indicatorIcon.curveTo(25.381, 17.512, 25.085, 16.31, 24.341, 16.085);
		indicatorIcon.closePath();
		area.add(new Area(indicatorIcon));

		// An outer rounded bar plus a smaller inner one wound the opposite way, so under non-zero
		// winding the fill is a hollow outline.
		symbolPartA = new Path2D.Double();
		symbolPartA.moveTo(13.08, 14.507);
		symbolPartA.curveTo(13.08, 14.081, 13.242, 13.775, 13.775, 13.775);
		symbolPartA.curveTo(14.309000000000001, 13.775, 14.471, 14.081, 14.471, 14.507);
		symbolPartA.lineTo(14.471, 17.445);
		symbolPartA.curveTo(14.471, 17.871, 14.309, 18.176000000000002, 13.775, 18.176000000000002);
		symbolPartA.curveTo(13.242, 18.176000000000002, 13.08, 17.87, 13.08, 17.445);
		symbolPartA.lineTo(13.08, 14.507);
		symbolPartA.closePath();
		symbolPartA.moveTo(13.476, 17.433);
		symbolPartA.curveTo(13.476, 17.673, 13.525, 17.841, 13.776000000000002, 17.841);
		symbolPartA.curveTo(14.028000000000002, 17.841, 14.077000000000002, 17.673000000000002, 14.077000000000002,
				17.433);
		symbolPartA.lineTo(14.077000000000002, 14.519);
		symbolPartA.curveTo(14.077000000000002, 14.279, 14.028000000000002, 14.111, 13.776000000000002, 14.111);
		symbolPartA.curveTo(13.525000000000002, 14.111, 13.476, 14.279, 13.476, 14.519);
		symbolPartA.lineTo(13.476, 17.433);
		symbolPartA.closePath();
		area.add(new Area(symbolPartA));

		symbolPartB = new Path2D.Double();
		// Single polygon built only from straight segments; symbolPartC repeats the same outline
		// shifted 1.674 units to the right.
		symbolPartB.moveTo(15.204, 13.811);
		symbolPartB.lineTo(16.254, 13.811);
		symbolPartB.lineTo(16.254, 14.146);
		symbolPartB.lineTo(15.6, 14.146);
		symbolPartB.lineTo(15.6, 15.723);
		symbolPartB.lineTo(16.224, 15.723);
		symbolPartB.lineTo(16.224, 16.059);
		symbolPartB.lineTo(15.6, 16.059);
		symbolPartB.lineTo(15.6, 18.14);
		symbolPartB.lineTo(15.203999999999999, 18.14);
		symbolPartB.lineTo(15.203999999999999, 13.811);
		symbolPartB.closePath();
		area.add(new Area(symbolPartB));

		symbolPartC = new Path2D.Double();
		symbolPartC.moveTo(16.878, 13.811);
		symbolPartC.lineTo(17.928, 13.811);
		symbolPartC.lineTo(17.928, 14.146);
		symbolPartC.lineTo(17.274, 14.146);
		symbolPartC.lineTo(17.274, 15.723);
		symbolPartC.lineTo(17.898, 15.723);
		symbolPartC.lineTo(17.898, 16.059);
		symbolPartC.lineTo(17.274, 16.059);
		symbolPartC.lineTo(17.274, 18.14);
		symbolPartC.lineTo(16.878, 18.14);
		symbolPartC.lineTo(16.878, 13.811);
		symbolPartC.closePath();
		area.add(new Area(symbolPartC));

	}

	@Override
	public SubxDimension getNativeSize() {
		// Matches the shadow ellipse's far edges, the largest extent of any shape, so bounds of
		// exactly this size draw at scale 1.
		return new SubxDimension(32.229, 32.93);
	}

	/**
	 * Maps the native shape onto bounds the same way draw does: a point (x, y) lands at (bounds.x
	 * + x * sx, bounds.y + y * sy). For bounds of 64 by 64 at (10, 10), sx = 64 / 32.229 ≈ 1.986
	 * and sy = 64 / 32.93 ≈ 1.944, so the shadow's far corner (32.23, 32.93) lands near (74, 74).
	 * Width and height scale separately, so the shape stretches when bounds do not share the
	 * native aspect ratio, and a zero width or height collapses it.
	 */
	public Shape getArea(Rectangle2D bounds) {
		AffineTransform xform = new AffineTransform();
		xform.translate(bounds.getX(), bounds.getY());
		xform.scale(bounds.getWidth() / 32.229, bounds.getHeight() / 32.93);
		// Returns a new transformed shape on each call; the stored area itself is not changed.
		return xform.createTransformedShape(area);
	}

	/**
	 * Alpha 38 of 255 gives a faint black shadow of about 15 percent opacity.
	 */
	Color shadowColor = new Color(0, 0, 0, 38);
	Ellipse2D.Double shadowEllipse;
	Ellipse2D.Double outerRing;
	/**
	 * Gradient coordinates are in native units, because draw sets the paint after scaling. With
	 * NO_CYCLE, points above y = 19.75 take the first color and points below y = 28.375 take the
	 * last.
	 */
	Paint outerRingPaint = new LinearGradientPaint(15.3745f, 19.75f, 15.3745f, 28.375f, new float[] { 0.0f, 1.0f },
			new Color[] { new Color(82, 102, 130, 255), new Color(160, 183, 194, 255) },
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double rimPath;
	/**
	 * Diagonal gradient running from the lower right to the upper left across the rim.
	 */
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
	 * Radial gradient centred and focused at the lower left of the lens. It runs from white at the
	 * centre to the end color at radius 12.3142 and stays flat beyond that.
	 */
	Paint lensPaint = new RadialGradientPaint(8.2852f, 25.5762f, 12.3142f, 8.2852f, 25.5762f,
			new float[] { 0.0f, 1.0f }, new Color[] { new Color(255, 255, 255, 255), new Color(95, 121, 135, 255) },
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double topGlare;
	Paint glarePaint = new LinearGradientPaint(15.395f, 3.6255f, 15.395f, 10.7915f, new float[] { 0.0f, 1.0f },
			new Color[] { new Color(255, 255, 255, 255), new Color(95, 121, 135, 255) },
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Color unusedShade = new Color(0, 0, 0, 51);
	/**
	 * Alpha 51 of 255, about 20 percent white, used only for indicatorIcon.
	 */
	Color glareLight = new Color(255, 255, 255, 51);
	Path2D.Double indicatorIcon;
	/**
	 * Half-transparent light gray, alpha 128, for the three symbol parts.
	 */
	Color iconColor = new Color(230, 230, 230, 128);
	Path2D.Double symbolPartA;
	Path2D.Double symbolPartB;
	Path2D.Double symbolPartC;
	/**
	 * Paints the layers back to front in the native box mapped onto bounds; each later fill covers
	 * earlier ones, so reordering blocks changes what shows.
	 */
	@Override
	public void draw(Graphics2D g, Rectangle2D bounds) {
		// Works on a copy so the caller's transform, paint and stroke are left untouched.
		g = (Graphics2D) g.create();
		g.translate(bounds.getX(), bounds.getY());
		// Translating first keeps bounds.x and bounds.y in the caller's units. Shape coordinates,
		// stroke widths and gradient points then all scale by width / 32.229 and height / 32.93.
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
			// Each stroked layer gets its own copy of g, so its 0.5-unit stroke does not carry
			// over into later fills on g.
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

			// Fills the lens with the radial gradient, then outlines it in black with the 0.5-unit
			// stroke set above, so the outline sits on top of the fill.
			ag.setPaint(lensPaint);
			ag.fill(lens);
			ag.setPaint(black);
			ag.draw(lens);

			ag.dispose();
		}

		// Top shine
		g.setPaint(glarePaint);
		// The shine is filled after the lens, so it lies over the lens gradient.
		g.fill(topGlare);

		// The indicator and symbol shapes are filled last, so they sit on top of every other
		// layer.
		g.setPaint(glareLight);
		g.fill(indicatorIcon);

		g.setPaint(iconColor);
		g.fill(symbolPartA);

		g.setPaint(iconColor);
		g.fill(symbolPartB);

		g.setPaint(iconColor);
		g.fill(symbolPartC);

		// Releases the copy made at the start of the method.
		g.dispose();
	}
}
