/*
 * Draws a toggle switch in its on position with Java2D vector shapes, in a fixed native space of
 * 44.93 by 58.817 units. The constructor builds every shape and gradient once and also unions each
 * shape into one Area. getArea maps that union into a target rectangle, and draw paints the shapes
 * back to front into the same rectangle. Both methods scale by the same factors, so the returned
 * Area lines up with what draw paints for the same rectangle.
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

/**
 * Holds the geometry in native units; instances keep no per-call state, so one instance can serve
 * any number of getArea and draw calls.
 */
public class ToggleSwitchOn implements XSVGInstance {
	/**
	 * Filled in only by the constructor, which adds each shape as a filled region; open paths such
	 * as the edge and arc strokes are implicitly closed by Area, and stroke widths are not
	 * included.
	 */
	Area area = new Area();
	/**
	 * Scales first and then translates, because translate then scale on an AffineTransform applies
	 * the scale to points first; e.g. for rect (10, 20, 89.86, 117.634) the native corner (44.93,
	 * 58.817) becomes (2·44.93+10, 2·58.817+20) = (99.86, 137.634), the rect's bottom-right
	 * corner. A zero width or height collapses the shape to a line.
	 */
	public Shape getArea(Rectangle2D rect) {
		AffineTransform at = new AffineTransform();
		at.translate(rect.getX(), rect.getY());
		at.scale(rect.getWidth() / 44.93, rect.getHeight() / 58.817);
		return at.createTransformedShape(area);
	}

	@Override
	public SubxDimension getNativeSize() {
		// These two numbers must stay equal to the divisors used in getArea and draw, or the
		// painted shape and the reported size will disagree.
		return new SubxDimension(44.93, 58.817);
	}

	/**
	 * Used for both the base rectangle's border and the ring's border strokes.
	 */
	Color outlineColor = new Color(51, 51, 51, 255);
	Rectangle2D.Double baseRect;
	Paint baseRectPaint;
	Rectangle2D.Double innerRect;
	Paint innerRectPaint;
	Path2D.Double leftSidePath;
	Paint leftSidePaint;
	Color white = new Color(255, 255, 255, 255);
	Path2D.Double leftEdgePath;
	Path2D.Double rightSidePath;
	Paint rightSidePaint;
	Path2D.Double rightEdgePath;
	/**
	 * Alpha 128 makes the slot and label fills roughly half transparent over the inner gradient.
	 */
	Color darkFill = new Color(0, 0, 0, 128);
	Path2D.Double slotPath;
	Path2D.Double labelPath;
	/**
	 * Low alpha (38) shared by the circle offset beneath the knob and by the side path, so both
	 * darken whatever is under them only slightly.
	 */
	Color shadowColor = new Color(0, 0, 0, 38);
	Ellipse2D.Double outerCircle;
	Ellipse2D.Double innerCircle;
	Paint circleFillPaint;
	Path2D.Double highlightPath;
	Paint highlightPaint;
	Color innerShadowColor = new Color(0, 0, 0, 77);
	Path2D.Double crescentPath;
	Path2D.Double ringPath;
	Paint ringPaint;
	Path2D.Double leftArcPath;
	Path2D.Double rightArcPath;
	Path2D.Double ringOutlinePath;
	Path2D.Double sidePath;
	Path2D.Double topPath;
	Paint topPaint;
	Path2D.Double topTabPath;
	Paint topTabPaint;
	Path2D.Double tabPath;
	Paint tabPaint;
	Color strokeColor = new Color(0, 0, 0, 255);
	Path2D.Double linePath;

	/**
	 * Builds each shape, then its paint if it has one, then adds the shape to area; gradient end
	 * points are in native units, so they scale with the shapes inside draw.
	 */
	public ToggleSwitchOn() {
		baseRect = new Rectangle2D.Double(0.243, 0.243, 44.445, 58.332);
		// With NO_CYCLE, points past the end point take the last color; baseRect spans y 0.243 to
		// 58.575, all below the end at y 58.617, so the whole rectangle gets the second color.
		baseRectPaint = new LinearGradientPaint(
				22.4658f, 72.4819f,
				22.4658f, 58.6169f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(95, 121, 135, 255),
					new Color(160, 183, 199, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(baseRect));
		// Covers y 0.493 to 45.159, so the strip of baseRect below it, down to y 58.575, stays
		// visible.
		innerRect = new Rectangle2D.Double(0.493, 0.493, 43.912, 44.666);
		innerRectPaint = new LinearGradientPaint(
				22.4482f, 2.5645f,
				22.4482f, 42.2301f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(255, 255, 255, 255),
					new Color(160, 183, 199, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(innerRect));
		// The trapezoid narrows from x 2.376 to 5.379 along the left side; its closed outline is
		// filled, while leftEdgePath repeats the same points without closePath so that only three
		// segments get stroked.
		leftSidePath = new Path2D.Double();
		leftSidePath.moveTo(2.376, 3.036);
		leftSidePath.lineTo(5.379, 7.029);
		leftSidePath.lineTo(5.379, 52.038);
		leftSidePath.lineTo(2.376, 55.528);
		leftSidePath.closePath();
		leftSidePaint = new LinearGradientPaint(
				5.3042f, 29.2817f,
				2.2607f, 29.2817f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(95, 121, 135, 255),
					new Color(160, 183, 199, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(leftSidePath));
		leftEdgePath = new Path2D.Double();
		leftEdgePath.moveTo(2.376, 3.036);
		leftEdgePath.lineTo(5.379, 7.029);
		leftEdgePath.lineTo(5.379, 52.038);
		leftEdgePath.lineTo(2.376, 55.528);
		area.add(new Area(leftEdgePath));
		// Mirror image of the left side: each x equals 44.633 minus the left x, e.g. 44.633 −
		// 2.376 = 42.257.
		rightSidePath = new Path2D.Double();
		rightSidePath.moveTo(42.257, 3.036);
		rightSidePath.lineTo(39.254, 7.029);
		rightSidePath.lineTo(39.254, 52.038);
		rightSidePath.lineTo(42.257, 55.528);
		rightSidePath.closePath();
		rightSidePaint = new LinearGradientPaint(
				39.3301f, 29.2822f,
				42.3735f, 29.2822f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(95, 121, 135, 255),
					new Color(160, 183, 199, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(rightSidePath));
		rightEdgePath = new Path2D.Double();
		rightEdgePath.moveTo(42.257, 3.036);
		rightEdgePath.lineTo(39.254, 7.029);
		rightEdgePath.lineTo(39.254, 52.038);
		rightEdgePath.lineTo(42.257, 55.528);
		area.add(new Area(rightEdgePath));
		// Two subpaths; the outer one runs clockwise on screen and the inner one counterclockwise,
		// so under Path2D's default non-zero winding rule the inner one cuts a hole and only the
		// rounded band between them is filled.
		slotPath = new Path2D.Double();
		slotPath.moveTo(20.131, 41.862);
		slotPath.curveTo(20.131, 41.294000000000004, 20.347, 40.885000000000005, 21.058, 40.885000000000005);
		slotPath.curveTo(21.77, 40.885000000000005, 21.986, 41.293000000000006, 21.986, 41.862);
		slotPath.lineTo(21.986, 45.778);
		slotPath.curveTo(21.986, 46.346, 21.77, 46.754999999999995, 21.058, 46.754999999999995);
		slotPath.curveTo(20.347, 46.754999999999995, 20.131, 46.346999999999994, 20.131, 45.778);
		slotPath.lineTo(20.131, 41.862);
		slotPath.closePath();
		slotPath.moveTo(20.659, 45.762);
		slotPath.curveTo(20.659, 46.082, 20.721999999999998, 46.307, 21.058, 46.307);
		slotPath.curveTo(21.394000000000002, 46.307, 21.458, 46.082, 21.458, 45.762);
		slotPath.lineTo(21.458, 41.877);
		slotPath.curveTo(21.458, 41.557, 21.394, 41.332, 21.058, 41.332);
		slotPath.curveTo(20.722, 41.332, 20.659, 41.557, 20.659, 41.877);
		slotPath.lineTo(20.659, 45.762);
		slotPath.closePath();
		area.add(new Area(slotPath));
		labelPath = new Path2D.Double();
		labelPath.moveTo(24.371, 40.934);
		labelPath.lineTo(24.834, 40.934);
		labelPath.lineTo(24.834, 46.705);
		labelPath.lineTo(24.083, 46.705);
		labelPath.lineTo(23.418999999999997, 41.571999999999996);
		labelPath.lineTo(23.403, 41.571999999999996);
		labelPath.lineTo(23.403, 46.705);
		labelPath.lineTo(22.939, 46.705);
		labelPath.lineTo(22.939, 40.934);
		labelPath.lineTo(23.707, 40.934);
		labelPath.lineTo(24.354, 45.875);
		labelPath.lineTo(24.371, 45.875);
		labelPath.lineTo(24.371, 40.934);
		labelPath.closePath();
		area.add(new Area(labelPath));
		// Diameter 13.334 puts its center at (23.678, 30.231), shifted by (1.458, 1.084) from the
		// ring's center (22.22, 29.147), so its faint fill shows past the ring on the lower right.
		outerCircle = new Ellipse2D.Double(17.011000000000003, 23.564, 13.334, 13.334);
		area.add(new Area(outerCircle));
		// Center (22.22, 29.147) and radius 4.5 match the ring's inner hole exactly, so the ring
		// fits around this disc with no gap.
		innerCircle = new Ellipse2D.Double(17.72, 24.647, 9.0, 9.0);
		circleFillPaint = new LinearGradientPaint(
				22.2197f, 29.8975f,
				22.2197f, 35.8141f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(82, 102, 130, 255),
					new Color(160, 183, 194, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(innerCircle));
		highlightPath = new Path2D.Double();
		highlightPath.moveTo(26.72, 29.147);
		highlightPath.curveTo(26.72, 28.891, 26.686, 28.645, 26.645, 28.401);
		highlightPath.curveTo(25.834, 26.868, 24.242, 25.811, 22.387, 25.811);
		highlightPath.curveTo(20.16, 25.811, 18.305, 27.325, 17.742, 29.373);
		highlightPath.curveTo(17.863, 31.751, 19.812, 33.646, 22.22, 33.646);
		highlightPath.curveTo(24.706, 33.647, 26.72, 31.633, 26.72, 29.147);
		highlightPath.closePath();
		// Centered at (20.05, 28.27) with radius 4.13; with NO_CYCLE every point farther out takes
		// the second color.
		highlightPaint = new RadialGradientPaint(
				20.0537f, 28.272f,
				4.1315f,
				20.0537f, 28.272f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(255, 255, 255, 255),
					new Color(95, 121, 135, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(highlightPath));
		// Fill with innerShadowColor after the highlight so the darker crescent sits on top of it.
		crescentPath = new Path2D.Double();
		crescentPath.moveTo(23.343, 33.102);
		crescentPath.curveTo(20.858, 33.102, 18.843, 31.087999999999997, 18.843, 28.601999999999997);
		crescentPath.curveTo(18.843, 27.112, 19.576, 25.800999999999995, 20.692, 24.981999999999996);
		crescentPath.curveTo(19.004, 25.630999999999997, 17.801000000000002, 27.255999999999997, 17.801000000000002, 29.171999999999997);
		crescentPath.curveTo(17.801000000000002, 31.657999999999998, 19.816000000000003, 33.672, 22.301000000000002, 33.672);
		crescentPath.curveTo(23.295, 33.672, 24.207, 33.339999999999996, 24.951, 32.793);
		crescentPath.curveTo(24.452, 32.985, 23.913, 33.102, 23.343, 33.102);
		crescentPath.closePath();
		area.add(new Area(crescentPath));
		// Outer subpath has radius 28.887 − 22.22 = 6.667 and runs clockwise; the inner one has
		// radius 4.5 and runs the other way, so the fill is an annulus 2.167 units wide.
		ringPath = new Path2D.Double();
		ringPath.moveTo(28.887, 29.147);
		ringPath.curveTo(28.887, 32.827999999999996, 25.902, 35.814, 22.22, 35.814);
		ringPath.curveTo(18.537, 35.814, 15.552999999999999, 32.828, 15.552999999999999, 29.147);
		ringPath.curveTo(15.552999999999999, 25.465, 18.537, 22.480999999999998, 22.22, 22.480999999999998);
		ringPath.curveTo(25.902, 22.481, 28.887, 25.466, 28.887, 29.147);
		ringPath.closePath();
		ringPath.moveTo(22.22, 24.647);
		ringPath.curveTo(19.735, 24.647, 17.72, 26.662999999999997, 17.72, 29.147);
		ringPath.curveTo(17.72, 31.633, 19.735, 33.647, 22.22, 33.647);
		ringPath.curveTo(24.705, 33.647, 26.72, 31.633, 26.72, 29.147);
		ringPath.curveTo(26.72, 26.663, 24.706, 24.647, 22.22, 24.647);
		ringPath.closePath();
		ringPaint = new LinearGradientPaint(
				24.7144f, 31.4282f,
				19.3813f, 26.5532f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(95, 121, 135, 255),
					new Color(160, 183, 199, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(ringPath));
		// Open paths that are only stroked in white; draw never fills them.
		leftArcPath = new Path2D.Double();
		leftArcPath.moveTo(17.846, 34.223);
		leftArcPath.curveTo(16.623, 33.013999999999996, 15.866, 31.336, 15.866, 29.480999999999998);
		leftArcPath.curveTo(15.866, 25.796999999999997, 18.851, 22.814, 22.533, 22.814);
		leftArcPath.curveTo(24.126, 22.813, 25.589000000000002, 23.372, 26.735, 24.303);
		area.add(new Area(leftArcPath));
		rightArcPath = new Path2D.Double();
		rightArcPath.moveTo(19.238, 32.485);
		rightArcPath.curveTo(20.06, 33.366, 21.232, 33.919, 22.533, 33.919);
		rightArcPath.curveTo(25.018, 33.919, 27.033, 31.904999999999998, 27.033, 29.418999999999997);
		rightArcPath.curveTo(27.033, 28.055999999999997, 26.427, 26.833, 25.468, 26.008999999999997);
		area.add(new Area(rightArcPath));
		// Same points as ringPath but stroked, not filled, so both the outer and inner edges of
		// the annulus get the outline color.
		ringOutlinePath = new Path2D.Double();
		ringOutlinePath.moveTo(28.887, 29.147);
		ringOutlinePath.curveTo(28.887, 32.827999999999996, 25.902, 35.814, 22.22, 35.814);
		ringOutlinePath.curveTo(18.537, 35.814, 15.552999999999999, 32.828, 15.552999999999999, 29.147);
		ringOutlinePath.curveTo(15.552999999999999, 25.465, 18.537, 22.480999999999998, 22.22, 22.480999999999998);
		ringOutlinePath.curveTo(25.902, 22.481, 28.887, 25.466, 28.887, 29.147);
		ringOutlinePath.closePath();
		ringOutlinePath.moveTo(22.22, 24.647);
		ringOutlinePath.curveTo(19.735, 24.647, 17.72, 26.662999999999997, 17.72, 29.147);
		ringOutlinePath.curveTo(17.72, 31.633, 19.735, 33.647, 22.22, 33.647);
		ringOutlinePath.curveTo(24.705, 33.647, 26.72, 31.633, 26.72, 29.147);
		ringOutlinePath.curveTo(26.72, 26.663, 24.706, 24.647, 22.22, 24.647);
		ringOutlinePath.closePath();
		area.add(new Area(ringOutlinePath));
		sidePath = new Path2D.Double();
		sidePath.moveTo(26.748, 22.651);
		sidePath.lineTo(44.657, 36.653999999999996);
		sidePath.lineTo(44.657, 51.095);
		sidePath.lineTo(28.229, 32.215);
		sidePath.curveTo(28.31, 31.649000000000004, 27.987, 30.975000000000005, 26.29, 30.975000000000005);
		sidePath.curveTo(26.02, 29.710000000000004, 25.965999999999998, 27.905000000000005, 24.296, 26.423000000000005);
		sidePath.curveTo(24.672, 25.858, 26.748, 22.651, 26.748, 22.651);
		sidePath.closePath();
		area.add(new Area(sidePath));
		// Drawn after the ring, so this shape and the two tab pieces after it cover the ring where
		// they overlap.
		topPath = new Path2D.Double();
		topPath.moveTo(22.387, 25.812);
		topPath.curveTo(23.114, 25.812, 23.796, 25.984, 24.414, 26.271);
		topPath.lineTo(37.135, 6.259);
		topPath.lineTo(35.68, 4.815);
		topPath.lineTo(23.221, 4.815);
		topPath.lineTo(19.725, 26.616);
		topPath.curveTo(20.49, 26.11, 21.403, 25.812, 22.387, 25.812);
		topPath.closePath();
		topPaint = new LinearGradientPaint(
				20.2231f, 17.7148f,
				35.5358f, 8.4648f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(95, 121, 135, 255),
					new Color(255, 255, 255, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(topPath));
		topTabPath = new Path2D.Double();
		topTabPath.moveTo(37.023, 6.148);
		topTabPath.lineTo(35.68, 4.815);
		topTabPath.lineTo(23.221, 4.815);
		topTabPath.lineTo(24.388, 6.148);
		topTabPath.closePath();
		topTabPaint = new LinearGradientPaint(
				35.0747f, 5.4814f,
				23.9493f, 5.4814f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(95, 121, 135, 255),
					new Color(255, 255, 255, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(topTabPath));
		tabPath = new Path2D.Double();
		tabPath.moveTo(24.388, 6.148);
		tabPath.lineTo(21.042, 26.009);
		tabPath.curveTo(20.569000000000003, 26.148, 20.126, 26.351, 19.725, 26.616);
		tabPath.lineTo(23.217000000000002, 4.837);
		tabPath.lineTo(24.388, 6.148);
		tabPath.closePath();
		tabPaint = new LinearGradientPaint(
				23.437f, 7.667f,
				20.4994f, 25.1049f,
				new float[] {
					0.0f,
					1.0f,
				},
				new Color[] {
					new Color(95, 121, 135, 255),
					new Color(255, 255, 255, 255),
		}, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		area.add(new Area(tabPath));
		// Open path stroked in black last, so it sits above every fill; it follows the edge of the
		// top shape and tab and ends at (17.743, 29.374), next to where highlightPath's curve
		// begins.
		linePath = new Path2D.Double();
		linePath.moveTo(26.645, 28.401);
		linePath.curveTo(26.155, 27.473, 25.375, 26.727, 24.428, 26.276);
		linePath.lineTo(37.135, 6.259);
		linePath.lineTo(35.68, 4.815);
		linePath.lineTo(23.221, 4.815);
		linePath.lineTo(19.725, 26.638);
		linePath.curveTo(18.774, 27.279000000000003, 18.055, 28.238000000000003, 17.743000000000002, 29.374000000000002);
		area.add(new Area(linePath));
	}

	/**
	 * Draws into rect by scaling native units the same way getArea does; later fills paint over
	 * earlier ones, so reordering the blocks changes which parts cover which.
	 */
	@Override
	public void draw(Graphics2D ctx, Rectangle2D rect) {
		// Works on a copy so the translate and scale do not change the caller's context; the copy
		// is disposed at the end.
		Graphics2D cCtx = (Graphics2D) ctx.create();
		cCtx.translate(rect.getX(), rect.getY());
		cCtx.scale(rect.getWidth() / 44.93, rect.getHeight() / 58.817);
		{
			// Stroke settings go on a child copy, disposed right after use, so the fills that
			// follow on cCtx keep cCtx's own stroke.
			Graphics2D gCtx = (Graphics2D) cCtx.create();
			{
				gCtx.setPaint(outlineColor);
				// Stroke width is scaled by the context transform; for rect width 89.86 and height
				// 58.817, vertical lines become 0.97 wide while horizontal lines stay 0.485.
				gCtx.setStroke(new BasicStroke(0.485f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			}
			{
				gCtx.setPaint(baseRectPaint);
				gCtx.fill(baseRect);
			}
			{
				gCtx.setPaint(outlineColor);
				// Stroked after the fill so the border sits on top; half the width, 0.2425,
				// reaches from the 0.243 inset almost to the native edge at 0.
				gCtx.draw(baseRect);
			}
			gCtx.dispose();
		}
		{
			cCtx.setPaint(innerRectPaint);
			cCtx.fill(innerRect);
		}
		{
			cCtx.setPaint(leftSidePaint);
			cCtx.fill(leftSidePath);
		}
		{
			Graphics2D gCtx = (Graphics2D) cCtx.create();
			{
				gCtx.setPaint(white);
				// Round caps on open leftEdgePath round off its two free ends at y 3.036 and
				// 55.528.
				gCtx.setStroke(new BasicStroke(0.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			}
			{
				gCtx.setPaint(white);
				gCtx.draw(leftEdgePath);
			}
			gCtx.dispose();
		}
		{
			cCtx.setPaint(rightSidePaint);
			cCtx.fill(rightSidePath);
		}
		{
			Graphics2D gCtx = (Graphics2D) cCtx.create();
			{
				gCtx.setPaint(white);
				gCtx.setStroke(new BasicStroke(0.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			}
			{
				gCtx.setPaint(white);
				gCtx.draw(rightEdgePath);
			}
			gCtx.dispose();
		}
		{
			// The slot and label share darkFill, so both show the inner gradient through them at
			// half strength.
			cCtx.setPaint(darkFill);
			cCtx.fill(slotPath);
		}
		{
			cCtx.setPaint(darkFill);
			cCtx.fill(labelPath);
		}
		{
			cCtx.setPaint(shadowColor);
			cCtx.fill(outerCircle);
		}
		{
			cCtx.setPaint(circleFillPaint);
			cCtx.fill(innerCircle);
		}
		{
			cCtx.setPaint(highlightPaint);
			cCtx.fill(highlightPath);
		}
		{
			cCtx.setPaint(innerShadowColor);
			cCtx.fill(crescentPath);
		}
		{
			cCtx.setPaint(ringPaint);
			cCtx.fill(ringPath);
		}
		{
			Graphics2D gCtx = (Graphics2D) cCtx.create();
			{
				gCtx.setPaint(white);
				gCtx.setStroke(new BasicStroke(0.4f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			}
			{
				gCtx.setPaint(white);
				gCtx.draw(leftArcPath);
			}
			gCtx.dispose();
		}
		{
			Graphics2D gCtx = (Graphics2D) cCtx.create();
			{
				gCtx.setPaint(white);
				gCtx.setStroke(new BasicStroke(0.4f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			}
			{
				gCtx.setPaint(white);
				gCtx.draw(rightArcPath);
			}
			gCtx.dispose();
		}
		{
			Graphics2D gCtx = (Graphics2D) cCtx.create();
			{
				gCtx.setPaint(outlineColor);
				gCtx.setStroke(new BasicStroke(0.485f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			}
			{
				gCtx.setPaint(outlineColor);
				gCtx.draw(ringOutlinePath);
			}
			gCtx.dispose();
		}
		{
			// Translucent fill drawn after the ring outline, so it also darkens the ring where
			// they overlap.
			cCtx.setPaint(shadowColor);
			cCtx.fill(sidePath);
		}
		{
			cCtx.setPaint(topPaint);
			cCtx.fill(topPath);
		}
		{
			cCtx.setPaint(topTabPaint);
			cCtx.fill(topTabPath);
		}
		{
			cCtx.setPaint(tabPaint);
			cCtx.fill(tabPath);
		}
		{
			Graphics2D gCtx = (Graphics2D) cCtx.create();
			{
				gCtx.setPaint(strokeColor);
				// Width 0.5 is in native units.
				gCtx.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			}
			{
				gCtx.setPaint(strokeColor);
				gCtx.draw(linePath);
			}
			gCtx.dispose();
		}
		// Disposes the copy made at the start; the caller's context is left as it was.
		cCtx.dispose();
	}
}
