package com.dornelix.canvas.core.internal.line;

import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.geom.SplineUtilities;
import com.dornelix.canvas.core.iapi.spline.CubicSpline;
import com.dornelix.canvas.core.internal.Line;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.util.ArrayList;

/**
 * A LineCalculator for a line that consists of piecewise cubic Bezier splines.
 */
public class BezierCalculator extends LineCalculator {

	public BezierCalculator(Line inLine) {
		super(inLine);
	}

	/**
	 * Builds one cubic spline per pair of neighbouring anchors, so n points give n - 1 splines and
	 * fewer than two give none.
	 */
	@Override
	protected void _calculate() {
		splines = new ArrayList<Spline>();
		//create the beziers without any consideration for endpoints
		for (int i = 0; i < line.getNumberOfPoints() - 1; i++) {
			SubxPoint ctrl1 = leftControl(i);
			SubxPoint ctrl2 = rightControl(i);
			SubxPoint from = line.getCanvasAnchorPoint(i);
			SubxPoint to = line.getCanvasAnchorPoint(i + 1);
			CubicSpline spline = new CubicSpline(from, ctrl1, ctrl2, to);
			//clip to endpoints
			double t1 = 0.0f;
			double t2 = 1.0f;
			// When the neighbouring anchor lies outside a point's outline, the spline is cut where
			// it last leaves the start outline or first meets the end outline. Otherwise t stays 0
			// or 1.
			if (!line.getLinePoint(i).canvasContains(line.getCanvasAnchorPoint(i + 1))) {
				t1 = SplineUtilities.lastIntersection(spline, line.getLinePoint(i).getCanvasOutline());
			}
			if (!line.getLinePoint(i + 1).canvasContains(line.getCanvasAnchorPoint(i))) {
				t2 = SplineUtilities.firstIntersection(spline, line.getLinePoint(i + 1).getCanvasOutline());
			}
			// Clamps the parameters to [0, 1] before rescaling.
			t1 = Math.max(0.0, t1);
			t2 = Math.min(t2, 1.0);
			spline.rescale(t1, t2);
			splines.add(spline);
		}
		//convert back to object coordinates
		for (Spline spline : splines) {
			spline.transformToObjectCoordinates(line);
		}
	}

	/**
	 * Protected method for use by subclasses to compute a left control point.
	 * @param i compute the left control point of the ith segment
	 * @return an approriate control point
	 */
	protected SubxPoint leftControl(int i) {
		// The first segment has no earlier anchor. Its control is taken from anchor 0 toward the
		// right control with factor 0.99.
		if (i == 0) {
			return line.getCanvasAnchorPoint(0).interpolate(rightControl(0), 0.99);
		}
		// The chord between neighbouring midpoints is split in the ratio l0:l1, then shifted so
		// the split point sits on anchor i. With l0 = l1 the split is at the chord's centre. Three
		// coincident anchors give 0/0, which is NaN.
		SubxPoint left = line.getCanvasAnchorPoint(i - 1).interpolate(line.getCanvasAnchorPoint(i));
		SubxPoint mid = line.getCanvasAnchorPoint(i).interpolate(line.getCanvasAnchorPoint(i + 1));
		double l0 = line.getCanvasAnchorPoint(i - 1).distance(line.getCanvasAnchorPoint(i));
		double l1 = line.getCanvasAnchorPoint(i).distance(line.getCanvasAnchorPoint(i + 1));
		SubxPoint tleft = mid.interpolate(left, l0 / (l0 + l1));
		mid.translate(line.getCanvasAnchorPoint(i).getX() - tleft.getX(), line.getCanvasAnchorPoint(i).getY() - tleft.getY());
		return mid.interpolate(line.getCanvasAnchorPoint(i), getTightness());
	}

	/**
	 * Protected method for use by subclasses to compute a right control point.
	 * @param i compute the right control point of the ith segment
	 * @return and approriate control point
	 */
	protected SubxPoint rightControl(int i) {
		// With two anchors, the control depends only on the anchors, so leftControl(0) and
		// rightControl(0) cannot call each other endlessly.
		if (line.getNumberOfPoints() == 2) {
			return line.getCanvasAnchorPoint(1).interpolate(line.getCanvasAnchorPoint(0), 0.99);
		}
		// The last segment mirrors the first. With three or more anchors, leftControl(i) takes its
		// general path here, so the calls terminate.
		if (i == line.getNumberOfPoints() - 2) {
			return line.getCanvasAnchorPoint(i + 1).interpolate(leftControl(i), 0.99);
		}
		SubxPoint mid = line.getCanvasAnchorPoint(i).interpolate(line.getCanvasAnchorPoint(i + 1));
		SubxPoint right = line.getCanvasAnchorPoint(i + 1).interpolate(line.getCanvasAnchorPoint(i + 2));
		double l1 = line.getCanvasAnchorPoint(i).distance(line.getCanvasAnchorPoint(i + 1));
		double l2 = line.getCanvasAnchorPoint(i + 1).distance(line.getCanvasAnchorPoint(i + 2));
		SubxPoint tright = mid.interpolate(right, l2 / (l1 + l2));
		mid.translate(line.getCanvasAnchorPoint(i + 1).getX() - tright.getX(), line.getCanvasAnchorPoint(i + 1).getY() - tright.getY());
		SubxPoint ret = mid.interpolate(line.getCanvasAnchorPoint(i + 1), getTightness());
		return ret;
	}

	/**
	 * Returns a scaling factor that is used when determining a control point from the midpoint between two pairs
	 * of anchor points. The default implementation returns 1.0; the control points at the ends of the line
	 * use .99 instead and do not depend on this value. To give the line more or less tightness around anchor
	 * points, a subclass can override this method such that it returns a different value.
	 * @return the tightness factor
	 */
	protected double getTightness() {
		return 1.0;
	}

}
