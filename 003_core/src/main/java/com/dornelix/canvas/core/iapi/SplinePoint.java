/*
 * Names a position on a spline by its parameter t and resolves it to coordinates on each call, so
 * it reflects the spline's current shape. The no-argument form has no spline and t of -1, and
 * getPoint then returns SubxPoint.MAX. INFINITY is one such empty point, so distances measured
 * from it use SubxPoint.MAX.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.geom.Point2D;

public class SplinePoint {

	public static final SplinePoint INFINITY = new SplinePoint() {};
	protected Spline spline;
	protected double t;

	public SplinePoint() {
		this(null, -1.0);
	}

	public SplinePoint(Spline spline, double t) {
		this.spline = spline;
		this.t = t;
	}

	public SubxPoint getPoint() {
		return (spline == null) ? SubxPoint.MAX : spline.calcAt(t);
	}

	public Spline getSpline() { return spline; }
	public double getT() { return t; }

	public double distance(Point2D pt) {
		return getPoint().distance(pt);
	}

	public boolean onSpline() {
		return GeometryUtilities.twixt01(t);
	}

	public SubxPoint getDelta(SubxPoint pt) {
		return getPoint().subtract(pt);
	}

}
