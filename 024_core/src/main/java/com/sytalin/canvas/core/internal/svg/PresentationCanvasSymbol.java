/*
 * Draws a fixed vector symbol into any target rectangle with Java2D and also gives its outline as
 * a Shape scaled the same way. All geometry is laid out in a native coordinate space of 115.456 by
 * 101.833 units. The constructor builds every rectangle and path once and unions the region each
 * one encloses into a shared Area. getArea maps that Area onto a rectangle, and draw maps a copied
 * Graphics2D the same way before painting the same shape fields in a fixed order. Later steps in
 * draw paint over earlier ones, so the order of fills and strokes sets the layering.
 */
package com.sytalin.canvas.core.internal.svg;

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

/**
 * Implements XSVGInstance with hard-coded geometry; every coordinate, gradient end point and
 * stroke width below is in native units, not pixels.
 */
public class PresentationCanvasSymbol implements XSVGInstance {

	/**
	 * Union of the regions enclosed by all shapes, filled once by the constructor; later changes
	 * to the shape fields change what draw paints but not this Area.
	 */
	Area area = new Area();

	@Override
	public SubxDimension getNativeSize() {
		// Must match the divisors in getArea and draw; if one of the three changes and the others
		// do not, the outline and the painted symbol stop lining up.
		return new SubxDimension(115.456,101.833);
	}

	@Override
	public Shape getArea(Rectangle2D r) {
		// Maps native units onto r. For example, r = (10, 20, 230.912, 203.666) gives a scale of 2
		// on both axes, so the native point (1.5, 1.5) lands at (13, 23).
		AffineTransform at = new AffineTransform();
		at.translate(r.getX(), r.getY());
		// Width and height scale on their own, so a rectangle that does not keep the
		// 115.456:101.833 ratio stretches the symbol.
		at.scale(r.getWidth()/115.456, r.getHeight()/101.833);
		// Returns a new transformed shape each call, so the stored area is never changed; stroke
		// widths used in draw are not part of this outline.
		return at.createTransformedShape(area);
	}

	Rectangle2D.Double canvas1;
	/**
	 * Vertical gradient in native units; canvas1 starts at y 21.828, above the start point 48.167,
	 * and NO_CYCLE clamps, so the top part of the rectangle gets the first color flat.
	 */
	Paint canvas1Paint = new LinearGradientPaint(52.167f,48.167f,52.167f,102.667f,new float[]{0.0f,1.0f},new Color[]{new Color(255,255,204,255),new Color(251,176,59,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);

	Color whiteColor = new Color(255,255,255,255);
	Path2D.Double picPath1;
	Path2D.Double picPath2;
	Path2D.Double picPath3;
	Path2D.Double picPath4;

	Rectangle2D.Double header;
	/**
	 * The header fill runs from y 11.54 to 19.50 while header spans 1.781 to 21.305, so the ends
	 * of the rectangle show the end colors unchanged.
	 */
	Paint headerPaint = new LinearGradientPaint(52.1484f,11.5435f,52.1484f,19.501f,new float[]{0.0f,1.0f},new Color[]{new Color(153,153,204,255),new Color(102,102,153,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);

	Rectangle2D.Double leftt;

	/**
	 * Horizontal gradient across leftt, matching the vertical one on header with the same two
	 * colors.
	 */
	Paint lefttPaint = new LinearGradientPaint(11.2017f,53.5454f,17.8257f,53.5454f,new float[]{0.0f,1.0f},new Color[]{new Color(153,153,204,255),new Color(102,102,153,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Rectangle2D.Double header1;
	/**
	 * Start point lies below the end point, so the white end of the blend sits at the top of
	 * header1.
	 */
	Paint header1Paint = new LinearGradientPaint(51.9849f,9.9849f,51.9849f,1.4531f,new float[]{0.0f,1.0f},new Color[]{new Color(153,153,204,255),new Color(255,255,255,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Rectangle2D.Double leftt1;
	/**
	 * Runs right to left, putting the white end at the outer left edge of leftt1.
	 */
	Paint lefttPaint1 = new LinearGradientPaint(9.9311f,53.4317f,1.3988f,53.4317f,new float[]{0.0f,1.0f},new Color[]{new Color(153,153,204,255),new Color(255,255,255,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Color grayColor = new Color(153,153,153,255);
	Path2D.Double gridPath5;
	Path2D.Double gridPath7;

	Color darkColor = new Color(51,51,51,255);
	Rectangle2D.Double pic3;
	Path2D.Double picPath5;
	/**
	 * Alpha 51 of 255 makes the shape2 fill about 20 percent opaque, so the layers under it still
	 * show through.
	 */
	Color shadowColor = new Color(0,0,0,51);
	Path2D.Double shape2;
	Path2D.Double shape4;
	Path2D.Double shape5;

	Paint shape5Paint = new LinearGradientPaint(63.9243f,81.8237f,53.3145f,53.7382f,new float[]{0.0f,1.0f},new Color[]{new Color(255,255,255,255),new Color(179,179,179,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape11;

	Paint shape11Paint = new LinearGradientPaint(101.1821f,92.3638f,61.8637f,92.3638f,new float[]{0.0f,1.0f},new Color[]{new Color(255,255,255,255),new Color(179,179,179,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape12;
	Path2D.Double shape13;
	Rectangle2D.Double color;

	Paint colorPaint = new LinearGradientPaint(64.6704f,73.9888f,64.6704f,95.4194f,new float[]{0.0f,1.0f},new Color[]{new Color(204,204,255,255),new Color(102,102,153,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double color1;
	Paint color1Paint = new LinearGradientPaint(69.7505f,69.2212f,68.2917f,63.9466f,new float[]{0.0f,1.0f},new Color[]{new Color(204,204,255,255),new Color(102,102,153,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape17;
	Paint shape17Paint = new LinearGradientPaint(75.7173f,79.3042f,69.8509f,79.3042f,new float[]{0.0f,1.0f},new Color[]{new Color(204,204,255,255),new Color(102,102,153,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape18;
	Path2D.Double shape19;
	Path2D.Double line;
	Rectangle2D.Double color2;

	Paint color2Paint = new LinearGradientPaint(76.5298f,55.8413f,76.5298f,93.5384f,new float[]{0.0f,1.0f},new Color[]{new Color(153,204,153,255),new Color(0,146,69,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double color3;
	Paint color3Paint = new LinearGradientPaint(81.6099f,46.2534f,80.1511f,40.9788f,new float[]{0.0f,1.0f},new Color[]{new Color(153,204,153,255),new Color(0,146,69,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape23;
	Paint shape23Paint = new LinearGradientPaint(87.5767f,67.8364f,81.7096f,67.8364f,new float[]{0.0f,1.0f},new Color[]{new Color(153,204,153,255),new Color(0,146,69,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape24;
	Path2D.Double shape25;
	Path2D.Double line1;
	Rectangle2D.Double line2;

	Paint line2Paint = new LinearGradientPaint(89.3853f,64.4409f,89.3853f,93.9108f,new float[]{0.0f,1.0f},new Color[]{new Color(204,153,204,255),new Color(153,102,153,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape27;
	Paint shape27Paint = new LinearGradientPaint(94.4653f,58.3618f,93.0064f,53.0866f,new float[]{0.0f,1.0f},new Color[]{new Color(204,153,204,255),new Color(153,102,153,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape28;
	Paint shape28Paint = new LinearGradientPaint(100.4321f,73.8794f,94.5658f,73.8794f,new float[]{0.0f,1.0f},new Color[]{new Color(204,153,204,255),new Color(153,102,153,255)},MultipleGradientPaint.CycleMethod.NO_CYCLE);
	Path2D.Double shape29;
	Path2D.Double shape30;
	Path2D.Double line3;

	/**
	 * Builds each shape and adds its enclosed region to area in the same order draw paints them;
	 * all values are native units.
	 */
	public PresentationCanvasSymbol() {

		canvas1 = new Rectangle2D.Double(19.569,21.828,65.196,63.802);
		// canvas1 spans x 19.569 to 84.765 and y 21.828 to 85.63; the four picPath regions below
		// lie inside it.
		area.add(new Area(canvas1));

		picPath1 = new Path2D.Double();
		picPath1.moveTo(51.351,24.5);
		picPath1.lineTo(22.685,24.5);
		picPath1.lineTo(22.685,52.833);
		// Area treats an open path as filled, so this three-point path adds the triangle it would
		// enclose if closed; draw strokes it as an open corner line instead.
		area.add(new Area(picPath1));
		picPath2 = new Path2D.Double();
		picPath2.moveTo(83.184,24.5);
		picPath2.lineTo(54.518,24.5);
		picPath2.lineTo(54.518,52.833);
		area.add(new Area(picPath2));
		picPath3 = new Path2D.Double();
		picPath3.moveTo(51.351,56.667);
		picPath3.lineTo(22.685,56.667);
		picPath3.lineTo(22.685,85);
		area.add(new Area(picPath3));
		picPath4 = new Path2D.Double();
		picPath4.moveTo(83.184,56.667);
		picPath4.lineTo(54.518,56.667);
		picPath4.lineTo(54.518,85);
		area.add(new Area(picPath4));

		header = new Rectangle2D.Double(19.581,1.781,65.135,19.524);
		area.add(new Area(header));

		leftt = new Rectangle2D.Double(1.205,21.798,18.376,63.495);
		area.add(new Area(leftt));

		header1 = new Rectangle2D.Double(22.534,4.57,58.901,6.727);
		area.add(new Area(header1));

		leftt1 = new Rectangle2D.Double(4.517,23.981,6.728,58.901);
		area.add(new Area(leftt1));

		gridPath5 = new Path2D.Double();
		gridPath5.moveTo(51.644,22.177);
		gridPath5.lineTo(51.644,85.282);
		// A two-point path encloses no region, so this add leaves area unchanged; gridPath5 and
		// gridPath7 only show up through the strokes in draw.
		area.add(new Area(gridPath5));
		gridPath7 = new Path2D.Double();
		gridPath7.moveTo(20.092,53.73);
		gridPath7.lineTo(83.197,53.73);
		area.add(new Area(gridPath7));

		// pic3 covers y 1.5 to 85.5, so its region already holds header (y 1.781 to 21.305) and
		// canvas1.
		pic3 = new Rectangle2D.Double(19.518,1.5,65.333,84);
		area.add(new Area(pic3));

		picPath5 = new Path2D.Double();
		picPath5.moveTo(19.518,85.5);
		picPath5.lineTo(1.5,85.5);
		picPath5.lineTo(1.5,21.52);
		picPath5.lineTo(84.388,21.52);
		// Implicitly closed by Area, this adds the region from x 1.5 to the diagonal back to
		// (19.518, 85.5), which covers leftt.
		area.add(new Area(picPath5));

		shape2 = new Path2D.Double();
		shape2.moveTo(94.506,77.624);
		shape2.lineTo(94.621,44.562);
		shape2.lineTo(94.478,44.701);
		shape2.lineTo(94.503,44.569);
		// The first control point equals the current point and every y is 44.569, so this curve is
		// a straight horizontal segment.
		shape2.curveTo(94.503,44.569,88.503,44.569,86.132,44.569);
		shape2.lineTo(81.72200000000001,49.011);
		shape2.lineTo(81.76500000000001,32.45400000000001);
		shape2.lineTo(81.63000000000001,32.58700000000001);
		shape2.lineTo(81.64800000000001,32.46100000000001);
		shape2.curveTo(81.64800000000001,32.46100000000001,75.64800000000001,32.46100000000001,73.27700000000002,32.46100000000001);
		shape2.lineTo(64.84200000000001,40.95800000000001);
		shape2.lineTo(64.84200000000001,55.42800000000001);
		shape2.lineTo(61.420,55.42800000000001);
		shape2.lineTo(58.740,58.12700000000001);
		shape2.lineTo(58.814,29.56700000000001);
		shape2.lineTo(43.463,44.671);
		shape2.lineTo(43.463,85.450);
		shape2.lineTo(94.506,77.624);
		shape2.closePath();
		// shape2 is the shape4 outline moved by about (-7.77, -7.11), e.g. 102.276 to 94.506 and
		// 84.730 to 77.624, which places the shadow up and to the left of the outline.
		area.add(new Area(shape2));

		shape4 = new Path2D.Double();
		shape4.moveTo(102.276,84.730);
		shape4.lineTo(102.39099999999999,51.668000000000006);
		shape4.curveTo(102.39099999999999,51.668000000000006,96.27399999999999,51.675000000000004,93.90299999999999,51.675000000000004);
		shape4.lineTo(89.493,56.118);
		shape4.lineTo(89.536,39.560);
		shape4.curveTo(89.536,39.560,83.419,39.567,81.048,39.567);
		shape4.lineTo(72.614,48.064);
		shape4.lineTo(72.614,62.533);
		shape4.lineTo(69.190,62.533);
		shape4.lineTo(66.50999999999999,65.232);
		shape4.lineTo(66.584,36.673);
		shape4.lineTo(51.233,51.778);
		shape4.lineTo(51.233,100.334);
		shape4.lineTo(100.285,100.334);
		shape4.lineTo(112.392,84.730);
		shape4.lineTo(102.276,84.730);
		shape4.closePath();
		// Spans x 51.233 to 112.392 and y up to 100.334, which with the 1.5 half-stroke drawn in
		// draw sets how far the symbol reaches toward the native size.
		area.add(new Area(shape4));

		shape5 = new Path2D.Double();
		shape5.moveTo(66.608,36.693);
		shape5.lineTo(51.004,51.921);
		shape5.lineTo(51.004,99.853);
		shape5.lineTo(66.483,84.5);
		shape5.closePath();
		// shape5 is the left face and shape11 the bottom face; shape12 traces their shared outline
		// so draw can stroke it over both fills.
		area.add(new Area(shape5));
		shape11 = new Path2D.Double();
		shape11.moveTo(66.483,84.500);
		shape11.lineTo(112.167,84.500);
		shape11.lineTo(100.184,100.227);
		shape11.lineTo(51.004,100.227);
		shape11.closePath();
		area.add(new Area(shape11));
		shape12 = new Path2D.Double();
		shape12.moveTo(66.483,36.569);
		shape12.lineTo(51.130,51.671);
		shape12.lineTo(51.130,100.227);
		shape12.lineTo(100.184,100.227);
		shape12.lineTo(112.292,84.625);
		shape12.lineTo(66.358,84.625);
		shape12.closePath();
		area.add(new Area(shape12));
		shape13 = new Path2D.Double();
		shape13.moveTo(66.358,84.625);
		shape13.lineTo(50.942,100.040);
		area.add(new Area(shape13));
		// Front face of the first bar; its bottom is 71.144 + 25.003 = 96.147, close to color2
		// (96.177) and line2 (96.156), so the three bars end at about the same level with
		// different heights.
		color = new Rectangle2D.Double(60.614,71.144,8.114,25.003);
		area.add(new Area(color));

		// Top face; its start x 68.728 is the rectangle's right edge (60.614 + 8.114), and its
		// base y 70.894 sits 0.25 above the front face.
		color1 = new Path2D.Double();
		color1.moveTo(68.728,70.894);
		color1.lineTo(60.614,70.894);
		color1.lineTo(69.352,62.407);
		color1.lineTo(77.465,62.407);
		color1.closePath();
		area.add(new Area(color1));
		// Side face rising to the right, from x 69.102 to 77.465, with its top edge meeting the
		// back of the top face at y 62.781.
		shape17 = new Path2D.Double();
		shape17.moveTo(77.465,87.465);
		shape17.lineTo(69.102,95.828);
		shape17.lineTo(69.102,71.144);
		shape17.lineTo(77.465,62.781);
		shape17.closePath();
		area.add(new Area(shape17));
		shape18 = new Path2D.Double();
		shape18.moveTo(77.452,87.480);
		shape18.lineTo(77.577,62.421);
		shape18.lineTo(68.890,70.926);
		shape18.lineTo(68.890,96.485);
		shape18.closePath();
		area.add(new Area(shape18));
		shape19 = new Path2D.Double();
		shape19.moveTo(77.458,62.429);
		// A flat curve again: the first control point repeats the start, so this is the straight
		// top edge, and the open path goes down the front left edge and across the bottom.
		shape19.curveTo(77.458,62.429,71.460,62.429,69.088,62.429);
		shape19.lineTo(60.651999999999994,70.926);
		shape19.lineTo(60.651999999999994,96.485);
		shape19.curveTo(64.396,96.485,68.88999999999999,96.485,68.88999999999999,96.485);
		area.add(new Area(shape19));
		// Separates the top face from the front face when stroked; as a two-point path it adds
		// nothing to area.
		line = new Path2D.Double();
		line.moveTo(60.652,70.926);
		line.lineTo(68.890,70.926);
		area.add(new Area(line));
		// Second bar, the same build as the first moved about 11.86 right and 23 up, with a height
		// of 48 instead of 25.003.
		color2 = new Rectangle2D.Double(72.473,48.177,8.112,48);
		area.add(new Area(color2));

		color3 = new Path2D.Double();
		color3.moveTo(80.585,47.927);
		color3.lineTo(72.473,47.927);
		color3.lineTo(81.210,39.439);
		color3.lineTo(89.325,39.439);
		color3.closePath();
		area.add(new Area(color3));
		shape23 = new Path2D.Double();
		shape23.moveTo(89.325,87.496);
		shape23.lineTo(80.960,95.858);
		shape23.lineTo(80.960,48.177);
		shape23.lineTo(89.325,39.814);
		shape23.closePath();
		area.add(new Area(shape23));
		shape24 = new Path2D.Double();
		shape24.moveTo(89.309,87.510);
		shape24.lineTo(89.434,39.455);
		shape24.lineTo(80.748,47.959);
		shape24.lineTo(80.748,96.514);
		shape24.closePath();
		area.add(new Area(shape24));
		shape25 = new Path2D.Double();
		shape25.moveTo(89.317,39.462);
		shape25.curveTo(89.317,39.462,83.317,39.462,80.945,39.462);
		shape25.lineTo(72.50999999999999,47.959);
		shape25.lineTo(72.50999999999999,96.51400000000001);
		shape25.curveTo(76.25399999999999,96.51400000000001,80.74699999999999,96.51400000000001,80.74699999999999,96.51400000000001);
		area.add(new Area(shape25));
		line1 = new Path2D.Double();
		line1.moveTo(72.510,47.959);
		line1.lineTo(80.748,47.959);
		area.add(new Area(line1));
		// Third bar, again the same pattern, with a height of 35.871 and its top face near y
		// 51.546.
		line2 = new Rectangle2D.Double(85.329,60.285,8.113,35.871);
		area.add(new Area(line2));

		shape27 = new Path2D.Double();
		shape27.moveTo(93.442,60.035);
		shape27.lineTo(85.329,60.035);
		shape27.lineTo(94.067,51.546);
		shape27.lineTo(102.180,51.546);
		shape27.closePath();
		area.add(new Area(shape27));
		shape28 = new Path2D.Double();
		shape28.moveTo(102.180,87.474);
		shape28.lineTo(93.817,95.836);
		shape28.lineTo(93.817,60.285);
		shape28.lineTo(102.180,51.921);
		shape28.closePath();
		area.add(new Area(shape28));
		shape29 = new Path2D.Double();
		shape29.moveTo(102.165,87.489);
		shape29.lineTo(102.290,51.562);
		shape29.lineTo(93.604,60.067);
		shape29.lineTo(93.604,96.494);
		shape29.closePath();
		area.add(new Area(shape29));
		shape30 = new Path2D.Double();
		shape30.moveTo(102.172,51.570);
		shape30.curveTo(102.172,51.570,96.172,51.570,93.801,51.570);
		shape30.lineTo(85.36500000000001,60.067);
		shape30.lineTo(85.36500000000001,96.494);
		shape30.curveTo(89.10900000000001,96.494,93.60300000000001,96.494,93.60300000000001,96.494);
		area.add(new Area(shape30));
		line3 = new Path2D.Double();
		line3.moveTo(85.366,60.067);
		line3.lineTo(93.604,60.067);
		area.add(new Area(line3));
	}

	@Override
	public void draw(Graphics2D g, Rectangle2D r) {
		// Works on a copy so the scale, translation and paints set here never reach the caller's
		// Graphics2D; g2 is disposed at the end.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.translate(r.getX(), r.getY());
		// Because the transform is set before any paint, the gradients and the stroke widths are
		// also scaled: a 3-unit stroke at scale 2 draws 6 pixels wide.
		g2.scale(r.getWidth()/115.456, r.getHeight()/101.833);

		// Fills use g2 directly, since a fill ignores the stroke, so only paint changes carry from
		// one fill to the next.
		g2.setPaint(canvas1Paint);
		g2.fill(canvas1);

		// Each stroke runs on its own child Graphics2D that is disposed right after, so the stroke
		// set here does not stay on g2.
		Graphics2D g4 = (Graphics2D)g2.create();
		g4.setPaint(whiteColor);
		g4.setStroke(new BasicStroke(3f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
		g4.setPaint(whiteColor);
		g4.draw(picPath1);
		g4.dispose();

		Graphics2D g5 = (Graphics2D)g2.create();
		g5.setPaint(whiteColor);
		g5.setStroke(new BasicStroke(3f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
		g5.setPaint(whiteColor);
		g5.draw(picPath2);
		g5.dispose();

		Graphics2D g6 = (Graphics2D)g2.create();
		g6.setPaint(whiteColor);
		g6.setStroke(new BasicStroke(3f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
		g6.setPaint(whiteColor);
		g6.draw(picPath3);
		g6.dispose();

		Graphics2D g7 = (Graphics2D)g2.create();
		g7.setPaint(whiteColor);
		g7.setStroke(new BasicStroke(3f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
		g7.setPaint(whiteColor);
		g7.draw(picPath4);
		g7.dispose();

		// The header and left bars are painted after the white lines, but they lie outside
		// canvas1, so they do not cover them.
		g2.setPaint(headerPaint);
		g2.fill(header);

		g2.setPaint(lefttPaint);
		g2.fill(leftt);

		g2.setPaint(header1Paint);
		g2.fill(header1);

		g2.setPaint(lefttPaint1);
		g2.fill(leftt1);

		// Gray grid lines are stroked after the white corner lines, so they paint over them where
		// the two meet.
		Graphics2D g10 = (Graphics2D)g2.create();
		g10.setPaint(grayColor);
		g10.setStroke(new BasicStroke(3f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g10.setPaint(grayColor);
		g10.draw(gridPath5);
		g10.dispose();

		Graphics2D g11 = (Graphics2D)g2.create();
		g11.setPaint(grayColor);
		g11.setStroke(new BasicStroke(3f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g11.setPaint(grayColor);
		g11.draw(gridPath7);
		g11.dispose();

		// Dark frame around pic3 and picPath5; half of the 3-unit stroke (1.5) falls outside the
		// shapes, reaching x 0 and y 0 of the native space.
		Graphics2D g12 = (Graphics2D)g2.create();
		g12.setPaint(darkColor);
		g12.setStroke(new BasicStroke(3f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g12.setPaint(darkColor);
		g12.draw(pic3);
		g12.dispose();

		Graphics2D g13 = (Graphics2D)g2.create();
		g13.setPaint(darkColor);
		g13.setStroke(new BasicStroke(3f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g13.setPaint(darkColor);
		g13.draw(picPath5);
		g13.dispose();

		// The translucent shadow is filled before the box faces, so the faces cover most of it and
		// only the offset edge stays visible.
		g2.setPaint(shadowColor);
		g2.fill(shape2);

		// Round caps apply only at the ends of open subpaths; shape4 is closed, so its corners use
		// the miter join.
		Graphics2D g15 = (Graphics2D)g2.create();
		g15.setPaint(darkColor);
		g15.setStroke(new BasicStroke(3f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
		g15.setPaint(darkColor);
		g15.draw(shape4);
		g15.dispose();

		// The two box faces are filled after the outline in g15, so their edges paint over the
		// inner half of that stroke.
		g2.setPaint(shape5Paint);
		g2.fill(shape5);

		g2.setPaint(shape11Paint);
		g2.fill(shape11);

		// Thinner 0.7489 stroke for the face outline, drawn after both face fills so it stays
		// visible on top of them.
		Graphics2D g18 = (Graphics2D)g2.create();
		g18.setPaint(darkColor);
		g18.setStroke(new BasicStroke(0.7489f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g18.setPaint(darkColor);
		g18.draw(shape12);
		g18.dispose();

		Graphics2D g19 = (Graphics2D)g2.create();
		g19.setPaint(darkColor);
		g19.setStroke(new BasicStroke(0.7489f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g19.setPaint(darkColor);
		g19.draw(shape13);
		g19.dispose();

		// Each bar is filled front, top, then side, and then outlined, so its strokes sit on top
		// of its own fills.
		g2.setPaint(colorPaint);
		g2.fill(color);

		g2.setPaint(color1Paint);
		g2.fill(color1);

		g2.setPaint(shape17Paint);
		g2.fill(shape17);

		// A bar's outlines come before the next bar's fills, so a later bar can cover strokes of
		// an earlier one where they overlap.
		Graphics2D g23 = (Graphics2D)g2.create();
		g23.setPaint(darkColor);
		g23.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g23.setPaint(darkColor);
		g23.draw(shape18);
		g23.dispose();

		Graphics2D g24 = (Graphics2D)g2.create();
		g24.setPaint(darkColor);
		g24.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g24.setPaint(darkColor);
		g24.draw(shape19);
		g24.dispose();

		Graphics2D g25 = (Graphics2D)g2.create();
		g25.setPaint(darkColor);
		g25.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g25.setPaint(darkColor);
		g25.draw(line);
		g25.dispose();

		// Green bar, painted after the first, so it lies on top of it wherever the two overlap.
		g2.setPaint(color2Paint);
		g2.fill(color2);

		g2.setPaint(color3Paint);
		g2.fill(color3);

		g2.setPaint(shape23Paint);
		g2.fill(shape23);

		Graphics2D g29 = (Graphics2D)g2.create();
		g29.setPaint(darkColor);
		g29.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g29.setPaint(darkColor);
		g29.draw(shape24);
		g29.dispose();

		Graphics2D g30 = (Graphics2D)g2.create();
		g30.setPaint(darkColor);
		g30.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g30.setPaint(darkColor);
		g30.draw(shape25);
		g30.dispose();

		Graphics2D g31 = (Graphics2D)g2.create();
		g31.setPaint(darkColor);
		g31.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g31.setPaint(darkColor);
		g31.draw(line1);
		g31.dispose();

		// Last bar, painted on top of the others; its outlines are the final strokes drawn.
		g2.setPaint(line2Paint);
		g2.fill(line2);

		g2.setPaint(shape27Paint);
		g2.fill(shape27);

		g2.setPaint(shape28Paint);
		g2.fill(shape28);

		Graphics2D g35 = (Graphics2D)g2.create();
		g35.setPaint(darkColor);
		g35.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g35.setPaint(darkColor);
		g35.draw(shape29);
		g35.dispose();

		Graphics2D g36 = (Graphics2D)g2.create();
		g36.setPaint(darkColor);
		g36.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g36.setPaint(darkColor);
		g36.draw(shape30);
		g36.dispose();

		Graphics2D g37 = (Graphics2D)g2.create();
		g37.setPaint(darkColor);
		g37.setStroke(new BasicStroke(1.1234f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		g37.setPaint(darkColor);
		g37.draw(line3);
		g37.dispose();

		// Frees only the copy made at the start; the Graphics2D passed in keeps its state and
		// stays open for the caller.
		g2.dispose();
	}
}
