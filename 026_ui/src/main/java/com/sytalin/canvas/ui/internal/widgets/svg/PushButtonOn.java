/*
 * Paints a fixed vector picture of a round push button, made from ellipses, Bézier paths and
 * gradients held in fields, and scales it into any rectangle. The constructor builds each shape
 * once in a 32.544 by 32.93 native coordinate space and unions it into the shared area. draw then
 * paints those shapes back to front, and getArea returns that union mapped into a rectangle. Both
 * methods use the same translate-then-scale transform based on the size that getNativeSize
 * reports, so painting and outline line up for the same rectangle. The shown methods only read the
 * shapes after construction.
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
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class PushButtonOn implements XSVGInstance {

	@Override
	public SubxDimension getNativeSize() {
		// Width and height of the native drawing space; draw and getArea divide by these same
		// literals, so changing one without the others puts the painted picture and the returned
		// outline out of step.
		return new SubxDimension(32.544, 32.93);
	}

	@Override
	public void draw(Graphics2D g, Rectangle2D r) {
		// Works on a copy so the caller's transform, paint and stroke stay as they were; the copy
		// is disposed as the last step.
		g = (Graphics2D) g.create();
		g.translate(r.getX(), r.getY());
		// Translation comes before scaling, so a native point (x, y) lands at (r.x + x * sx, r.y +
		// y * sy); for example a 65.088 by 65.86 rectangle gives sx = sy = 2.
		g.scale(r.getWidth() / 32.544, r.getHeight() / 32.930);
		Graphics2D g1;
		g1 = (Graphics2D) g.create();
		// The 0.7071 entries are cos and sin of 45 degrees, so this copy rotates the glow ellipse
		// by 45 degrees and shifts it; keeping the rotation on a child copy stops it reaching
		// later shapes. clearColor has alpha 0, so under the usual source-over compositing this
		// fill adds no visible colour.
		g1.transform(new AffineTransform(0.7071, -0.7071, 0.7071, 0.7071, -7.784, 18.2936));
		g1.setPaint(clearColor);
		g1.fill(glowEllipse);
		g1.dispose();
		// Painting runs back to front: each later fill or stroke covers earlier ones where they
		// overlap, so reordering these blocks changes the picture.
		g.setPaint(shadowColor);
		g.fill(shadowEllipse);
		g.setPaint(rimPaint);
		g.fill(rimEllipse);
		g.setPaint(ringPaint);
		g.fill(rimRing);
		// Each stroked shape gets its own child copy, so the stroke set there does not carry over
		// to the plain fills that later run on g.
		g1 = (Graphics2D) g.create();
		g1.setPaint(whiteColor);
		g1.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g1.setPaint(whiteColor);
		g1.draw(leftArc);
		g1.dispose();
		g1 = (Graphics2D) g.create();
		g1.setPaint(whiteColor);
		g1.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g1.setPaint(whiteColor);
		g1.draw(rightArc);
		g1.dispose();
		g1 = (Graphics2D) g.create();
		g1.setPaint(darkGrayColor);
		g1.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g1.setPaint(darkGrayColor);
		g1.draw(outlineRing);
		g1.dispose();
		g1 = (Graphics2D) g.create();
		g1.setPaint(blackColor);
		g1.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		// Fill and outline share one copy: the gradient fills the ellipse first, then the 0.5-wide
		// black stroke is laid over its edge.
		g1.setPaint(innerPaint);
		g1.fill(innerEllipse);
		g1.setPaint(blackColor);
		g1.draw(innerEllipse);
		g1.dispose();
		g.setPaint(glareColor);
		g.fill(glarePath);
		// barPath and barOutlinePath trace the same outline; this one is filled with the green
		// gradient and the next is stroked on top of it.
		g.setPaint(greenPaint);
		g.fill(barPath);
		g1 = (Graphics2D) g.create();
		g1.setPaint(blackColor);
		// Round caps and a 0.4 width give the bar outline a slightly thinner edge than the 0.5
		// strokes used for the rings.
		g1.setStroke(new BasicStroke(0.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
		g1.setPaint(blackColor);
		g1.draw(barOutlinePath);
		g1.dispose();
		g1 = (Graphics2D) g.create();
		g1.setPaint(blackColor);
		// The five slot lines are 0.1-wide vertical strokes, each running from its own top y down
		// to 11.125, the bottom edge of the bar.
		g1.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g1.setPaint(blackColor);
		g1.draw(slotLine1);
		g1.dispose();
		g1 = (Graphics2D) g.create();
		g1.setPaint(blackColor);
		g1.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g1.setPaint(blackColor);
		g1.draw(slotLine2);
		g1.dispose();
		g1 = (Graphics2D) g.create();
		g1.setPaint(blackColor);
		g1.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g1.setPaint(blackColor);
		g1.draw(slotLine3);
		g1.dispose();
		g1 = (Graphics2D) g.create();
		g1.setPaint(blackColor);
		g1.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g1.setPaint(blackColor);
		g1.draw(slotLine4);
		g1.dispose();
		g1 = (Graphics2D) g.create();
		g1.setPaint(blackColor);
		g1.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g1.setPaint(blackColor);
		g1.draw(slotLine5);
		g1.dispose();
		// The two symbol paths come last, so they sit above the inner ellipse, glare and bar.
		g.setPaint(whiteColor);
		g.fill(symbolPath1);
		g.setPaint(whiteColor);
		g.fill(symbolPath2);
		g.dispose();
	}

	/**
	 * Union of every shape in native coordinates. Field initializers run before the constructor
	 * body, so this exists when the constructor adds shapes to it.
	 */
	Area area = new Area();
	Ellipse2D.Double glowEllipse;
	Ellipse2D.Double shadowEllipse;
	Color clearColor = new Color(0, 0, 0, 0);
	Color shadowColor = new Color(0, 0, 0, 38);
	/**
	 * Vertical gradient from y 19.75 to 28.375; NO_CYCLE repeats the end colours above and below
	 * those two points.
	 */
	Paint rimPaint = new LinearGradientPaint(15.3745f, 19.75f, 15.3745f, 28.375f,
			new float[] { 0.0f,1.0f}, new Color[] { new Color(82, 102, 130, 255),new Color(160, 183, 194, 255)},
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Ellipse2D.Double rimEllipse;
	Paint ringPaint = new LinearGradientPaint(24.8789f, 24.0098f, 5.7539f, 6.6347f,
			new float[] { 0.0f,1.0f}, new Color[] { new Color(95, 121, 135, 255),new Color(169, 184, 210, 255)},
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double rimRing;
	Color whiteColor = new Color(255, 255, 255, 255);
	Path2D.Double leftArc;
	Path2D.Double rightArc;
	Color darkGrayColor = new Color(51, 51, 51, 255);
	Path2D.Double outlineRing;
	Color blackColor = new Color(0, 0, 0, 255);
	Ellipse2D.Double innerEllipse;
	Paint innerPaint = new LinearGradientPaint(7.4048f, 8.4478f, 23.0298f, 22.0727f,
			new float[] { 0.0f,1.0f}, new Color[] { new Color(95, 121, 135, 255),new Color(255, 255, 255, 255)},
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Color glareColor = new Color(0, 0, 0, 102);
	Path2D.Double glarePath;
	Path2D.Double barPath;
	/**
	 * Vertical gradient over y 6.4062 to 10.9062, which lies inside the bar's 6.292 to 11.125. The
	 * first and last stops share one colour, and NO_CYCLE extends those end colours to the bar's
	 * edges.
	 */
	Paint greenPaint = new LinearGradientPaint(15.6665f, 6.4062f, 15.6665f, 10.9062f,
			new float[] { 0.0f,0.2162f,0.4041f,0.4890f,0.8879f,1.0f}, 
			new Color[] { new Color(7, 221, 7, 255),new Color(112, 225, 112, 255),new Color(197, 229, 197, 255),
					new Color(230, 230, 230, 255),new Color(57, 223, 57, 255),new Color(7, 221, 7, 255)},
			MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double barOutlinePath;
	Path2D.Double slotLine1;
	Path2D.Double slotLine2;
	Path2D.Double slotLine3;
	Path2D.Double slotLine4;
	Path2D.Double slotLine5;
	Path2D.Double symbolPath1;
	Path2D.Double symbolPath2;

	
	/**
	 * Builds the same translate-then-scale transform as draw and returns a new transformed shape.
	 * The stored area is not modified, so calls with different rectangles do not affect each
	 * other.
	 */
	public Shape getArea(Rectangle2D r) {
		AffineTransform t = new AffineTransform();
		t.translate(r.getX(), r.getY());
		t.scale(r.getWidth() / 32.544, r.getHeight() / 32.930);
		return t.createTransformedShape(area);
	}


	
	public PushButtonOn() {
		// Each shape is built and then unioned into area, so area covers whatever any of them
		// encloses.
		glowEllipse = new Ellipse2D.Double(6.557, 1.907, 23.264, 33.27);
		area.add(new Area(glowEllipse));
		shadowEllipse = new Ellipse2D.Double(1.9800000000000004, 2.6799999999999997, 30.25, 30.25);
		area.add(new Area(shadowEllipse));
		rimEllipse = new Ellipse2D.Double(1.75, 1.75, 27.25, 27.25);
		area.add(new Area(rimEllipse));

		// Two circles centred on (15.375, 15.375), with outer radius 15.125 (30.5 - 15.375) and
		// inner radius 12.75 (28.125 - 15.375). The outer one is traced clockwise on screen and
		// the inner one counter-clockwise, so under Path2D's default non-zero winding rule the
		// inner disc is a hole and the fill is a ring.
		rimRing = new Path2D.Double();
		rimRing.moveTo(30.5, 15.375);
		rimRing.curveTo(30.5, 23.729, 23.729, 30.5, 15.375, 30.5);
		rimRing.curveTo(7.021000000000001, 30.5, 0.25, 23.729, 0.25, 15.375);
		rimRing.curveTo(0.25, 7.021000000000001, 7.021, 0.25, 15.375, 0.25);
		rimRing.curveTo(23.729, 0.25, 30.5, 7.021, 30.5, 15.375);
		rimRing.closePath();
		rimRing.moveTo(15.375, 2.625);
		rimRing.curveTo(8.333, 2.625, 2.625, 8.333, 2.625, 15.375);
		rimRing.curveTo(2.625, 22.417, 8.333, 28.125, 15.375, 28.125);
		rimRing.curveTo(22.417, 28.125, 28.125, 22.417, 28.125, 15.375);
		rimRing.curveTo(28.125, 8.333, 22.417, 2.625, 15.375, 2.625);
		rimRing.closePath();
		area.add(new Area(rimRing));

		// An open arc; Area closes an open path with a straight segment back to its start, so area
		// gains the region between the arc and that chord.
		leftArc = new Path2D.Double();
		leftArc.moveTo(7.834, 28.475);
		leftArc.curveTo(3.5989999999999993, 25.795, 0.7869999999999999, 21.069000000000003, 0.7869999999999999,
				15.686000000000002);
		leftArc.curveTo(0.7869999999999999, 7.3320000000000025, 7.558, 0.5610000000000017,
				15.911000000000001, 0.5610000000000017);
		leftArc.curveTo(18.664, 0.5610000000000017, 21.246000000000002, 1.2960000000000016,
				23.470000000000002, 2.5820000000000016);
		area.add(new Area(leftArc));

		rightArc = new Path2D.Double();
		rightArc.moveTo(7.585, 25.5);
		rightArc.curveTo(9.808, 27.385, 12.684999999999999, 28.521, 15.827000000000002,
				28.521);
		rightArc.curveTo(22.869, 28.521, 28.577, 22.813000000000002, 28.577, 15.771);
		rightArc.curveTo(28.577, 11.975000000000001, 26.918000000000003, 8.567,
				24.286, 6.231000000000002);
		area.add(new Area(rightArc));

		// Same coordinates as rimRing, but draw strokes this copy instead of filling it, so both
		// the outer and inner edge get a dark line.
		outlineRing = new Path2D.Double();
		outlineRing.moveTo(30.5, 15.375);
		outlineRing.curveTo(30.5, 23.729, 23.729, 30.5, 15.375, 30.5);
		outlineRing.curveTo(7.021000000000001, 30.5, 0.25, 23.729, 0.25, 15.375);
		outlineRing.curveTo(0.25, 7.021000000000001, 7.021, 0.25, 15.375, 0.25);
		outlineRing.curveTo(23.729, 0.25, 30.5, 7.021, 30.5, 15.375);
		outlineRing.closePath();
		outlineRing.moveTo(15.375, 2.625);
		outlineRing.curveTo(8.333, 2.625, 2.625, 8.333, 2.625, 15.375);
		outlineRing.curveTo(2.625, 22.417, 8.333, 28.125, 15.375, 28.125);
		outlineRing.curveTo(22.417, 28.125, 28.125, 22.417, 28.125, 15.375);
		outlineRing.curveTo(28.125, 8.333, 22.417, 2.625, 15.375, 2.625);
		outlineRing.closePath();
		area.add(new Area(outlineRing));

		// A circle of radius 11.632 centred near (15.4, 15.42), which leaves a gap of about 1.1
		// inside the ring's inner radius of 12.75.
		innerEllipse = new Ellipse2D.Double(3.7680000000000007, 3.7880000000000003, 23.264,
				23.264);
		area.add(new Area(innerEllipse));

		// A thin closed crescent between two nearly parallel arcs on the upper left of the inner
		// ellipse, filled with translucent black.
		glarePath = new Path2D.Double();
		glarePath.moveTo(4.509, 16.397);
		glarePath.curveTo(4.509, 9.972999999999999, 9.717, 4.764999999999999,
				16.141, 4.764999999999999);
		glarePath.curveTo(19.720999999999997, 4.764999999999999,
				22.919999999999998, 6.384999999999999, 25.054, 8.93);
		glarePath.curveTo(22.965, 5.827999999999999,
				19.421, 3.7879999999999994, 15.400999999999998, 3.7879999999999994);
		glarePath.curveTo(8.976999999999997, 3.7879999999999994, 3.7689999999999984,
				8.995999999999999, 3.7689999999999984, 15.419999999999998);
		glarePath.curveTo(3.7689999999999984, 18.264, 4.792999999999998,
				20.866, 6.487999999999998, 22.887999999999998);
		glarePath.curveTo(5.238, 21.033, 4.509, 18.801, 4.509, 16.397);
		glarePath.closePath();
		area.add(new Area(glarePath));

		// A rounded bar whose curved top rises to y 6.292 and whose flat bottom sits at y 11.125,
		// with rounded ends at x 8.323 and 23.009.
		barPath = new Path2D.Double();
		barPath.moveTo(8.694, 9.399);
		barPath.curveTo(10.41, 7.491, 12.898, 6.291999999999999, 15.667000000000002,
				6.291999999999999);
		barPath.curveTo(18.445, 6.291999999999999, 20.941000000000003,
				7.499999999999999, 22.658, 9.421);
		barPath.lineTo(22.806, 9.584);
		barPath.curveTo(22.933, 9.746, 23.009, 9.95, 23.009, 10.171999999999999);
		barPath.curveTo(23.009, 10.697999999999999, 22.582, 11.124999999999998,
				22.056, 11.124999999999998);
		barPath.lineTo(9.275, 11.124999999999998);
		barPath.curveTo(8.75, 11.124999999999998, 8.323, 10.697999999999999,
				8.323, 10.171999999999999);
		barPath.curveTo(8.323, 9.93, 8.413, 9.709999999999999, 8.561, 9.543);
		barPath.lineTo(8.694, 9.399);
		barPath.closePath();
		area.add(new Area(barPath));

		barOutlinePath = new Path2D.Double();
		barOutlinePath.moveTo(8.694, 9.399);
		barOutlinePath.curveTo(10.41, 7.491, 12.898, 6.291999999999999, 15.667000000000002,
				6.291999999999999);
		barOutlinePath.curveTo(18.445, 6.291999999999999, 20.941000000000003,
				7.499999999999999, 22.658, 9.421);
		barOutlinePath.lineTo(22.806, 9.584);
		barOutlinePath.curveTo(22.933, 9.746, 23.009, 9.95, 23.009, 10.171999999999999);
		barOutlinePath.curveTo(23.009, 10.697999999999999, 22.582,
				11.124999999999998, 22.056, 11.124999999999998);
		barOutlinePath.lineTo(9.275, 11.124999999999998);
		barOutlinePath.curveTo(8.75, 11.124999999999998, 8.323,
				10.697999999999999, 8.323, 10.171999999999999);
		barOutlinePath.curveTo(8.323, 9.93, 8.413, 9.709999999999999, 8.561, 9.543);
		barOutlinePath.lineTo(8.694, 9.399);
		barOutlinePath.closePath();
		area.add(new Area(barOutlinePath));

		// A straight line encloses no area, so adding these lines leaves area unchanged; they
		// matter only to draw. Their x positions step by 2.417: 10.854, 13.271, 15.688, 18.104,
		// 20.521.
		slotLine1 = new Path2D.Double();
		slotLine1.moveTo(15.688, 6.292);
		slotLine1.lineTo(15.688, 11.125);
		area.add(new Area(slotLine1));

		slotLine2 = new Path2D.Double();
		slotLine2.moveTo(18.104, 6.594);
		slotLine2.lineTo(18.104, 11.125);
		area.add(new Area(slotLine2));

		slotLine3 = new Path2D.Double();
		slotLine3.moveTo(20.521, 7.594);
		slotLine3.lineTo(20.521, 11.125);
		area.add(new Area(slotLine3));

		slotLine4 = new Path2D.Double();
		slotLine4.moveTo(13.271, 6.625);
		slotLine4.lineTo(13.271, 11.125);
		area.add(new Area(slotLine4));

		slotLine5 = new Path2D.Double();
		slotLine5.moveTo(10.854, 7.656);
		slotLine5.lineTo(10.854, 11.125);
		area.add(new Area(slotLine5));

		// Outer rounded rectangle traced clockwise on screen, then an inner one traced
		// counter-clockwise. Under non-zero winding the inner one becomes a hole, so only the band
		// between them is filled.
		symbolPath1 = new Path2D.Double();
		symbolPath1.moveTo(13.653, 14.521);
		symbolPath1.curveTo(13.653, 14.023000000000001, 13.841000000000001, 13.667000000000002, 14.465,
				13.667000000000002);
		symbolPath1.curveTo(15.088, 13.667000000000002, 15.277, 14.024000000000001, 15.277,
				14.521);
		symbolPath1.lineTo(15.277, 17.953);
		symbolPath1.curveTo(15.277, 18.45, 15.088, 18.807, 14.465, 18.807);
		symbolPath1.curveTo(13.841, 18.807, 13.653, 18.45, 13.653, 17.953);
		symbolPath1.lineTo(13.653, 14.521);
		symbolPath1.closePath();
		symbolPath1.moveTo(14.115, 17.939);
		symbolPath1.curveTo(14.115, 18.219, 14.171, 18.415, 14.466000000000001,
				18.415);
		symbolPath1.curveTo(14.760000000000002, 18.415, 14.816,
				18.22, 14.816, 17.939);
		symbolPath1.lineTo(14.816, 14.535);
		symbolPath1.curveTo(14.816, 14.255, 14.760000000000002,
				14.059000000000001, 14.466000000000001, 14.059000000000001);
		symbolPath1.curveTo(14.171000000000001, 14.059000000000001,
				14.115000000000002, 14.255, 14.115000000000002, 14.535);
		symbolPath1.lineTo(14.115000000000002, 17.939);
		symbolPath1.closePath();
		area.add(new Area(symbolPath1));

		// A single closed polygon of straight segments only; closePath joins the last point
		// (17.363, 13.709) back to the start.
		symbolPath2 = new Path2D.Double();
		symbolPath2.moveTo(17.363, 13.709);
		symbolPath2.lineTo(17.769, 13.709);
		symbolPath2.lineTo(17.769, 18.766);
		symbolPath2.lineTo(17.110999999999997, 18.766);
		symbolPath2.lineTo(16.529999999999998, 14.268999999999998);
		symbolPath2.lineTo(16.514999999999997, 14.268999999999998);
		symbolPath2.lineTo(16.514999999999997, 18.766);
		symbolPath2.lineTo(16.108999999999998, 18.766);
		symbolPath2.lineTo(16.108999999999998, 13.708999999999998);
		symbolPath2.lineTo(16.781999999999996, 13.708999999999998);
		symbolPath2.lineTo(17.348999999999997, 18.037);
		symbolPath2.lineTo(17.362999999999996, 18.037);
		symbolPath2.lineTo(17.362999999999996, 13.709);
		symbolPath2.closePath();
		area.add(new Area(symbolPath2));

	}

}
