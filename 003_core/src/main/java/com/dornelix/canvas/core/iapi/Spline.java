/*
 * Declares a parametric curve segment that is also an AWT Shape. It can be evaluated at parameter
 * t, split into halves, and queried for endpoints, end angles, bounds and the closest point. It
 * can also write its coordinates into float or double arrays.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Shape;

public interface Spline extends Shape {

    public SubxPoint calcAt(double t);
    public Split<?> subdivide();
    public int getDegree();

    public void fillcoords(float[] coords, boolean isLast);
    public void fillcoords(double[] coords, boolean isLast);
    public boolean contains(SubxPoint pt, double amount);

    public void transformToObjectCoordinates(XCanvasObject object);
    public int getSegmentType();
    public SubxPoint getStart();
    public SubxPoint getEnd();
    public double getAngle(boolean isEnd);

    public void setEndpoints(SubxPoint start, SubxPoint end);
    public Spline getRescaledSpline(double minSplit, double maxSplit);
    public SubxRectangle getBounds2D();

    /**
     * The result pairs a spline with a parameter t.
     */
    public SplinePoint closestPoint(SubxPoint mid);

	/**
	 * Holds the two halves of a subdivision, each created as a fresh instance of the concrete
	 * spline class.
	 */
	public class Split<T extends Spline> {

		private T left;
		private T right;

		/**
		 * clazz needs an accessible no-argument constructor. If creation fails, the exception is
		 * printed and left, or right, or both stay null.
		 */
		public Split(@SuppressWarnings("unchecked") Class<T> clazz) {
			try {
				left = clazz.newInstance();
				right = clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public T left() { return left; }
		public T right() { return right; }

	}


}
