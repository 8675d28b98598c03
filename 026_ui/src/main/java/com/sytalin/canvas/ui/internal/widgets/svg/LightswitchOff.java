/*
 * Paints a fixed vector picture made of nineteen shapes, defined in a native space of 44.93 by
 * 58.817 units and stretched to fill whatever rectangle the caller passes in. The constructor
 * builds every shape once in native units and unions each into one Area. draw then paints the same
 * shape objects back to front, so later fills cover earlier ones and the listed order decides what
 * shows. getArea returns that union, mapped into the given rectangle with the same
 * translate-then-scale mapping draw uses, so the returned outline matches the painted pixels.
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
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class LightswitchOff implements XSVGInstance {
    /**
     * Union of every shape in native units; Area treats each path as closed, so open outlines such
     * as shape2 add the region their points enclose.
     */
    Area area = new Area();
	@Override
	public SubxDimension getNativeSize() {
		// These two numbers are also the scale divisors in getArea and draw; change all three
		// places together or the picture and its outline drift apart.
		return new SubxDimension(44.93, 58.817);
	}

	/**
	 * Translate then scale means points are scaled first and then shifted: a rectangle at (10, 20)
	 * sized 89.86 by 117.634 gives scale 2, so native (0.243, 0.243) lands at (10.486, 20.486). A
	 * zero width or height collapses the shape, and a rectangle of other proportions stretches it
	 * unevenly.
	 */
	public Shape getArea(Rectangle2D viewRectangle) {
		AffineTransform at = new AffineTransform();
		at.translate(viewRectangle.getX(), viewRectangle.getY());
		at.scale(viewRectangle.getWidth() / 44.93, viewRectangle.getHeight() / 58.817);
		return at.createTransformedShape(area);
	}

	/**
	 * Gradient endpoints below are in native units; draw scales the graphics before painting, so
	 * the gradients stretch with the shapes.
	 */
	Color color0 = new Color(51, 51, 51, 255);
	Rectangle2D.Double shape0;
	/**
	 * Both endpoints lie below shape0, whose bottom is 58.576, and NO_CYCLE clamps, so the whole
	 * rectangle gets the end color (160, 183, 199).
	 */
	Paint paint0 = new LinearGradientPaint(22.4658F, 72.4824F, 22.4658F, 58.6173F, new float[]{0.0F, 1.0F}, new Color[]{new Color(95, 121, 135, 255), new Color(160, 183, 199, 255)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape1;
	Paint paint1 = new LinearGradientPaint(5.3042F, 29.2817F, 2.2597F, 29.2817F, new float[]{0.0F, 1.0F}, new Color[]{new Color(95, 121, 135, 255), new Color(160, 183, 199, 255)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Color color1 = new Color(255, 255, 255, 255);
	Path2D.Double shape2;
	Path2D.Double shape3;
	Paint paint2 = new LinearGradientPaint(39.3301F, 29.2827F, 42.3725F, 29.2827F, new float[]{0.0F, 1.0F}, new Color[]{new Color(95, 121, 135, 255), new Color(160, 183, 199, 255)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape4;
	/**
	 * Alpha 38 of 255 is about 15 percent black, laid over whatever is already painted.
	 */
	Color color2 = new Color(0, 0, 0, 38);
	Path2D.Double shape5;
	Rectangle2D.Double shape6;
	Paint paint3 = new LinearGradientPaint(22.3252F, 32.8076F, 22.3252F, 44.7516F, new float[]{0.0F, 1.0F}, new Color[]{new Color(82, 102, 130, 255), new Color(160, 183, 194, 255)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Color color3 = new Color(0, 0, 0, 255);
	Path2D.Double shape7;
	Paint paint4 = new LinearGradientPaint(22.3066F, 41.7598F, 22.3066F, 14.6474F, new float[]{0.0F, 1.0F}, new Color[]{new Color(95, 121, 135, 255), new Color(160, 183, 199, 255)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape8;
	Path2D.Double shape9;
	Path2D.Double shape10;
	Path2D.Double shape11;
	Paint paint5 = new LinearGradientPaint(18.2515F, 34.4819F, 28.0802F, 34.4819F, new float[]{0.0F, 1.0F}, new Color[]{new Color(95, 121, 135, 255), new Color(255, 255, 255, 255)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape12;
	Path2D.Double shape13;
	Paint paint6 = new LinearGradientPaint(36.2769F, 36.4751F, 20.4562F, 44.9507F, new float[]{0.0F, 1.0F}, new Color[]{new Color(95, 121, 135, 255), new Color(255, 255, 255, 255)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape14;
	Paint paint7 = new LinearGradientPaint(15.4166F, -0.1367F, 26.9813F, 32.4096F, new float[]{0.0F, 1.0F}, new Color[]{new Color(95, 121, 135, 255), new Color(255, 255, 255, 255)}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape15;
	/**
	 * Alpha 128 is about 50 percent black.
	 */
	Color color4 = new Color(0, 0, 0, 128);
	Path2D.Double shape16;
	Path2D.Double shape17;
	Path2D.Double shape18;
	@Override
	public void draw(Graphics2D g, Rectangle2D viewRectangle) {
		// Works on a copy so the caller's transform, paint and stroke stay unchanged; the copy is
		// disposed at the end.
		g = (Graphics2D) g.create();
		g.translate(viewRectangle.getX(), viewRectangle.getY());
		// After this line stroke widths are in native units too: at scale 2 the 0.485 stroke below
		// is about 0.97 pixels wide.
		g.scale(viewRectangle.getWidth() / 44.93, viewRectangle.getHeight() / 58.817);

		{
			// Each stroked shape gets its own child context so its stroke setting does not carry
			// over to later calls on g, which only fill.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(color0);
			g2.setStroke(new BasicStroke(0.485F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			g2.setPaint(paint0);
			g2.fill(shape0);
			g2.setPaint(color0);
			// Filling before stroking keeps the outline on top of the fill's edge.
			g2.draw(shape0);
			g2.dispose();
		}

		//paint1
		g.setPaint(paint1);
		// paint1 runs horizontally from x 5.30 to 2.26, across the width of this strip.
		g.fill(shape1);

		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(color1);
			g2.setStroke(new BasicStroke(0.4F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			g2.setPaint(color1);
			// Same points as shape1 but not closed, so the stroke leaves out the strip's outer
			// edge at x 2.375.
			g2.draw(shape2);
			g2.dispose();
		}

		//paint2
		g.setPaint(paint2);
		// Mirror image of shape1 on the right side, with paint2 running from x 39.33 to 42.37.
		g.fill(shape3);

		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(color1);
			g2.setStroke(new BasicStroke(0.4F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			g2.setPaint(color1);
			// Open like shape2, so the edge at x 42.256 is not stroked.
			g2.draw(shape4);
			g2.dispose();
		}

		g.setPaint(color2);
		// Painted before shape6 and shape7 so they cover part of this translucent overlay.
		g.fill(shape5);

		g.setPaint(paint3);
		// paint3 runs from y 32.81 to 44.75; the part of the rectangle above 32.81 gets the first
		// color.
		g.fill(shape6);

		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(color3);
			g2.setStroke(new BasicStroke(0.485F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			g2.setPaint(paint4);
			// The two subpaths wind in opposite directions, so under the default non-zero rule the
			// inner rectangle is a hole: only the ring between x 15.975 and 17.85 (and the
			// matching bands) is filled and shape6 shows through the middle.
			g2.fill(shape7);
			g2.setPaint(color3);
			g2.draw(shape7);
			g2.dispose();
		}

		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(color1);
			g2.setStroke(new BasicStroke(0.3F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			g2.setPaint(color1);
			// Open three-point path, so only two sides are stroked.
			g2.draw(shape8);
			g2.dispose();
		}

		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(color1);
			g2.setStroke(new BasicStroke(0.3F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			g2.setPaint(color1);
			g2.draw(shape9);
			g2.dispose();
		}

		g.setPaint(color2);
		g.fill(shape10);

		//paint5
		g.setPaint(paint5);
		// shape11 to shape14 tile one region; shape12 reuses shape11's curved edge in reverse,
		// from (29.393, 46.78) to (27.497, 53.286), so the two meet without a gap.
		g.fill(shape11);

		g.setPaint(color1);
		g.fill(shape12);

		//paint6
		g.setPaint(paint6);
		// The path is never closed, but fill closes it, and its last point equals its first, so
		// closing adds no edge.
		g.fill(shape13);

		//paint7
		g.setPaint(paint7);
		g.fill(shape14);

		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(color3);
			g2.setStroke(new BasicStroke(0.5F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			g2.setPaint(color3);
			// Open outline along the outer edge of shape11 to shape14; round caps finish its two
			// free ends.
			g2.draw(shape15);
			g2.dispose();
		}

		g.setPaint(color4);
		// Inner subpath winds opposite to the outer one, leaving a ring about 0.28 units thick:
		// outer width 1.108, inner width 0.56.
		g.fill(shape16);

		g.setPaint(color4);
		g.fill(shape17);

		g.setPaint(color4);
		// Same outline as shape17 moved right by about 1.52 units (27.422 minus 25.903).
		g.fill(shape18);

		// Releases the copy made at the start; nothing drawn here changes the caller's context.
		g.dispose();
	}
	/**
	 * The shape objects built here are the ones draw paints, so editing a coordinate changes both
	 * the painting and the outline from getArea.
	 */
	public LightswitchOff() {
		//path0
		shape0 = new Rectangle2D.Double(0.243, 0.243, 44.445, 58.333);
		area.add(new Area(shape0));

		//path1
		shape1 = new Path2D.Double();
		shape1.moveTo(2.375, 3.036);
		shape1.lineTo(5.379, 7.029);
		shape1.lineTo(5.379, 52.038);
		shape1.lineTo(2.375, 55.528);
		shape1.closePath();
		area.add(new Area(shape1));

		//path2
		shape2 = new Path2D.Double();
		shape2.moveTo(2.375, 3.036);
		shape2.lineTo(5.379, 7.029);
		shape2.lineTo(5.379, 52.038);
		shape2.lineTo(2.375, 55.528);
		// Area closes this open path, so the union gains the same region as shape1.
		area.add(new Area(shape2));

		//path3
		shape3 = new Path2D.Double();
		shape3.moveTo(42.256, 3.036);
		shape3.lineTo(39.254, 7.029);
		shape3.lineTo(39.254, 52.038);
		shape3.lineTo(42.256, 55.528);
		shape3.closePath();
		area.add(new Area(shape3));

		//path4
		shape4 = new Path2D.Double();
		shape4.moveTo(42.256, 3.036);
		shape4.lineTo(39.254, 7.029);
		shape4.lineTo(39.254, 52.038);
		shape4.lineTo(42.256, 55.528);
		area.add(new Area(shape4));

		//path5
		shape5 = new Path2D.Double();
		shape5.moveTo(16.012, 46.46);
		shape5.lineTo(28.575, 12.085);
		shape5.lineTo(30.53, 14.123);
		shape5.lineTo(30.53, 48.382);
		shape5.lineTo(17.868, 48.382);
		shape5.closePath();
		area.add(new Area(shape5));

		//path6
		shape6 = new Rectangle2D.Double(17.045, 13.507, 10.561, 31.677);
		area.add(new Area(shape6));

		//path7
		shape7 = new Path2D.Double();
		shape7.moveTo(15.975, 12.189);
		shape7.lineTo(28.637, 12.189);
		shape7.lineTo(28.637, 46.448);
		shape7.lineTo(15.975, 46.448);
		shape7.lineTo(15.975, 12.189);
		shape7.closePath();
		shape7.moveTo(17.85, 44.214);
		shape7.lineTo(26.512, 44.214);
		shape7.lineTo(26.512, 14.189);
		shape7.lineTo(17.85, 14.189);
		shape7.lineTo(17.85, 44.214);
		shape7.closePath();
		area.add(new Area(shape7));

		//path8
		shape8 = new Path2D.Double();
		shape8.moveTo(16.352, 46.226);
		shape8.lineTo(16.352, 12.573);
		shape8.lineTo(28.403, 12.573);
		// Area closes the three points into a triangle; only the stroke in draw leaves it open.
		area.add(new Area(shape8));

		//path9
		shape9 = new Path2D.Double();
		shape9.moveTo(17.575, 44.61);
		shape9.lineTo(26.903, 44.61);
		shape9.lineTo(26.903, 13.945);
		area.add(new Area(shape9));

		//path10
		shape10 = new Path2D.Double();
		shape10.moveTo(44.758, 47.03);
		shape10.lineTo(34.719, 35.43);
		shape10.curveTo(31.686, 25.253999999999998, 27.94, 16.472, 24.576, 14.195);
		shape10.lineTo(19.521, 36.489000000000004);
		shape10.lineTo(44.757000000000005, 54.786);
		shape10.lineTo(44.757000000000005, 47.03);
		shape10.closePath();
		area.add(new Area(shape10));

		//path11
		shape11 = new Path2D.Double();
		shape11.moveTo(18.102, 40.46);
		shape11.lineTo(27.497, 53.286);
		shape11.curveTo(27.497, 53.286, 29.249, 47.321, 29.393, 46.78);
		shape11.curveTo(27.948, 44.132, 22.454, 33.966, 22.454, 33.966);
		shape11.curveTo(22.454, 23.517000000000003, 20.677, 18.822000000000003, 18.102, 15.678);
		shape11.lineTo(18.102, 40.46);
		shape11.closePath();
		area.add(new Area(shape11));

		//path12
		shape12 = new Path2D.Double();
		shape12.moveTo(29.393, 46.78);
		shape12.curveTo(29.248, 47.321, 27.497, 53.286, 27.497, 53.286);
		shape12.lineTo(33.458, 53.286);
		shape12.lineTo(35.808, 46.78);
		shape12.lineTo(29.393, 46.78);
		shape12.closePath();
		area.add(new Area(shape12));

		//path13
		shape13 = new Path2D.Double();
		shape13.moveTo(35.807, 46.78);
		shape13.curveTo(34.362, 44.132, 29.411, 33.966, 29.411, 33.966);
		shape13.lineTo(29.313000000000002, 33.855000000000004);
		shape13.lineTo(22.403000000000002, 33.855000000000004);
		shape13.lineTo(22.454, 33.966);
		shape13.curveTo(22.454, 33.966, 27.948, 44.132000000000005, 29.393, 46.78);
		shape13.lineTo(35.807, 46.78);
		// Area closes this path too, so its region matches what fill paints.
		area.add(new Area(shape13));

		//path14
		shape14 = new Path2D.Double();
		shape14.moveTo(18.092, 14.442);
		shape14.lineTo(18.102, 15.678);
		shape14.curveTo(20.663, 18.805, 22.434, 23.468, 22.454, 33.8);
		shape14.lineTo(22.481, 33.855);
		shape14.lineTo(29.169, 33.855);
		shape14.lineTo(29.411, 33.863);
		shape14.curveTo(29.395000000000003, 23.541, 27.268, 17.631999999999998, 24.774, 14.445999999999998);
		shape14.lineTo(18.092, 14.442);
		shape14.closePath();
		area.add(new Area(shape14));

		//path15
		shape15 = new Path2D.Double();
		shape15.moveTo(18.102, 40.46);
		shape15.lineTo(27.497, 53.286);
		shape15.lineTo(33.458, 53.286);
		shape15.lineTo(35.808, 46.78);
		shape15.curveTo(34.363, 44.132, 29.412, 33.966, 29.412, 33.966);
		shape15.curveTo(29.412, 23.349, 27.182, 17.379, 24.607, 14.235);
		area.add(new Area(shape15));

		//path16
		shape16 = new Path2D.Double();
		shape16.moveTo(24.383, 28.778);
		shape16.curveTo(24.689999999999998, 28.778, 24.936, 29.029999999999998, 24.936, 29.337);
		shape16.lineTo(24.936, 32.226);
		shape16.curveTo(24.936, 32.533, 24.69, 32.778999999999996, 24.383, 32.778999999999996);
		shape16.curveTo(24.073999999999998, 32.778999999999996, 23.828, 32.532999999999994, 23.828, 32.226);
		shape16.lineTo(23.828, 29.337);
		shape16.curveTo(23.829, 29.03, 24.075, 28.778, 24.383, 28.778);
		shape16.closePath();
		shape16.moveTo(24.102, 32.226);
		shape16.curveTo(24.102, 32.365, 24.243, 32.505, 24.383, 32.505);
		shape16.curveTo(24.522, 32.505, 24.662, 32.364000000000004, 24.662, 32.226);
		shape16.lineTo(24.662, 29.337);
		shape16.curveTo(24.662, 29.198, 24.521, 29.058, 24.383, 29.058);
		shape16.curveTo(24.242, 29.058, 24.102, 29.198999999999998, 24.102, 29.337);
		shape16.lineTo(24.102, 32.226);
		shape16.closePath();
		// Area keeps the hole, so the ring and not a solid block is added to the union.
		area.add(new Area(shape16));

		//path17
		shape17 = new Path2D.Double();
		shape17.moveTo(25.903, 30.505);
		shape17.lineTo(26.462, 30.505);
		shape17.lineTo(26.462, 30.778);
		shape17.lineTo(25.903, 30.778);
		shape17.lineTo(25.903, 32.725);
		shape17.lineTo(25.63, 32.725);
		shape17.lineTo(25.63, 28.836000000000002);
		shape17.lineTo(26.488999999999997, 28.836000000000002);
		shape17.lineTo(26.488999999999997, 29.109);
		shape17.lineTo(25.903, 29.109);
		shape17.lineTo(25.903, 30.505);
		shape17.closePath();
		area.add(new Area(shape17));

		//path18
		shape18 = new Path2D.Double();
		shape18.moveTo(27.422, 30.505);
		shape18.lineTo(27.983, 30.505);
		shape18.lineTo(27.983, 30.778);
		shape18.lineTo(27.422, 30.778);
		shape18.lineTo(27.422, 32.725);
		shape18.lineTo(27.149, 32.725);
		shape18.lineTo(27.149, 28.836000000000002);
		shape18.lineTo(28.01, 28.836000000000002);
		shape18.lineTo(28.01, 29.109);
		shape18.lineTo(27.422, 29.109);
		shape18.lineTo(27.422, 30.505);
		shape18.closePath();
		area.add(new Area(shape18));
	}

}
