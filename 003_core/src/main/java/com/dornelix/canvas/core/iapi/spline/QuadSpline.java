package com.dornelix.canvas.core.iapi.spline;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.SplinePoint;
import com.dornelix.canvas.core.iapi.geom.SplineUtilities;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

/**
 * A quadratic Bezier spline.
 * <P>
 * The curve is kept both in curve form (two endpoints and a control point)
 * and in equation form:
 * <pre>
 *	x = ax*t^2 + bx*t + cx
 *	y = ay*t^2 + by*t + cy
 * </pre>
 * @see	Spline
 */
public class QuadSpline extends QuadCurve2D.Double 
	implements Spline 
	{
	/** Equation form coefficients, kept in step with the curve form. */
	private double ax;
	private double bx;
	private double cx;
	private double ay;
	private double by;
	private double cy;

	/** 
	 * Creates the spline from its equation form coefficients.
	 * @param ax
	 * @param bx
	 * @param cx
	 * @param ay
	 * @param by
	 * @param cy
	 * @param equationForm ignored; the values are always taken as equation form
	 */
	public QuadSpline(double ax, double bx, double cx, double ay, 
						double by, double cy, int equationForm) {
		// The trailing 0 only selects the equation-form overload; its value is never read.
		setCurve(ax, bx, cx, ay, by, cy, 0);
	}
		
	/** An uninitialized quadratic spline.
	*/	
	public QuadSpline() {}
	
	/** This constructor sets each of the points. */
	public QuadSpline( double x1, double y1, double ctrlx, double ctrly, double x2, double y2) {
		setCurve( x1, y1, ctrlx, ctrly, x2, y2);
	}
	
	public QuadSpline(Point2D pos1, Point2D ctrl, Point2D pos2) {
		setCurve(pos1.getX(), pos1.getY(), ctrl.getX(), ctrl.getY(),
        	pos2.getX(), pos2.getY());
	}
	
	/** The path is size 4: { ctrlx, ctrly, px, py }
	*/
	public QuadSpline(SubxPoint p1, double[] path) {
		// path must hold at least four values, ctrl point then end point; p1 supplies the start.
		setCurve(p1.x, p1.y, path[0], path[1], path[2], path[3] );
	}
	
	/** Updates the equation form based on the current values of the coordinates.
	* <P><DL>
	* <DT><I>Equation Form</I> is <pre>
	*	x = ax*t^2 + bx*t + cx
	*	y = ay*t^2 + by*t + cy
	* </pre><DD>
	* </DL>
	* @see	#calcAt
	*/
	private void curve2eq() {
		// Example: x1 = 0, ctrlx = 1, x2 = 4 gives ax = 2, bx = 2, cx = 0, so x(0) = 0, x(0.5) =
		// 1.5, x(1) = 4.
		ax = x1 - 2 * ctrlx + x2;
		bx = 2 * (ctrlx - x1);
		cx = x1;
		
		ay = y1 - 2 * ctrly + y2;
		by = 2 * (ctrly - y1);
		cy = y1;
	}
	
	/** Updates the curve form based on the current values of the equation form.
	* <P>
	* This is the inverse of {@link #curve2eq()}:
	* <pre>
	*     x1    = x(0) = cx
	*     ctrlx = cx + bx/2
	*     x2    = x(1) = ax + bx + cx
	* </pre>
	* and likewise for y.
	* @see #calcAt
	*/
	private void eq2curve() {
		x1 = cx;
		// With the example above, ctrlx = 0 + 2/2 = 1, recovering the original control point.
		ctrlx = cx + bx/2;
		x2 = ax + bx + cx;
		
		y1 = cy;
		ctrly = cy + by/2;
		y2 = ay + by + cy;
	}
	
	/**	Calculates the point on the curve at parameter <i>t</i>.
	*/	
	public SubxPoint calcAt( double t) {
		return new SubxPoint(ax * t*t + bx * t + cx, ay * t*t + by * t + cy);
	}
	
  	public void setCurve(double x1, double y1, double ctrlx, double ctrly,
  		double x2, double y2) {
  		super.setCurve(x1, y1, ctrlx, ctrly, x2, y2);	
  		// Every change to the curve form must refresh the coefficients, or calcAt and closestPoint
  		// use the old curve.
  		curve2eq();
  	}

    /** Sets the curve from the points provided. */
    public void setCurve(Point2D p1, Point2D c, Point2D p2) {
    	super.setCurve(p1.getX(), p1.getY(), c.getX(), c.getY(),
        	p2.getX(), p2.getY() );
        curve2eq();
	}
	
	/** Sets the curve from its equation form coefficients; the last
	* argument is ignored.
	*/
	public void setCurve(double ax, double bx, double cx, double ay, 
						double by, double cy, int equationForm) {
		this.ax = ax;
		this.bx = bx;
		this.cx = cx;
		
		this.ay = ay;
		this.by = by;
		this.cy = cy;
		eq2curve();
	}
	
	public SubxPoint getP1() { return new SubxPoint(x1, y1);}
	public SubxPoint getP2() { return new SubxPoint(x2, y2);}
	public SubxPoint getCtrlPt() { return new SubxPoint(ctrlx, ctrly);}
	
	/** @return equation coefficient for x(t) */
	public double ax() { return ax; }
	/** @return equation coefficient for x(t) */
	public double bx() { return bx; }
	/** @return equation coefficient for x(t) */
	public double cx() { return cx; }
	/** @return equation coefficient for y(t) */
	public double ay() { return ay; }
	/** @return equation coefficient for y(t) */
	public double by() { return by; }
	/** @return equation coefficient for y(t) */
	public double cy() { return cy; }
		
	/** Divides the spline into two halves. */
	public Split<?> subdivide() {
		// The halves are filled by the QuadCurve2D subdivision at t = 0.5.
		QuadSpline.Split<QuadSpline> split = new Split<QuadSpline>(QuadSpline.class);
		subdivide(split.left(), split.right());
		return split;
	}
	
	//----------------------------------------------------------------------
	//						Spline interface
	//----------------------------------------------------------------------
	
	public int getDegree() { return 2; }
	
	/** Fills coords with (x1, y1) for the beginning, otherwise with
	 *   (ctrlx, ctrly, x2, y2).
	 *   @param coords Output parameter containing new coordinates.
	 *   @param beginning indicates whether to fill in the starting point
	 *   or the control point and ending point.
	 */
	public void fillcoords(float[] coords, boolean beginning) {
		if (beginning) {
			// Only two entries are written for the start and four otherwise, so coords needs at
			// least that length; the float copy loses precision.
			coords[0] = (float)x1;
			coords[1] = (float)y1;
		}
		else {
			coords[0] = (float)ctrlx;
			coords[1] = (float)ctrly;
			coords[2] = (float)x2;
			coords[3] = (float)y2;
		}
	}
	
	/** Fills coords with (x1, y1) for the beginning, otherwise with
	*   (ctrlx, ctrly, x2, y2).
	*   @param coords Output parameter containing new coordinates.
	*   @param beginning indicates whether to fill in the starting point
	*   or the control point and ending point.
	*/
	public void fillcoords(double[] coords, boolean beginning) {
		if (beginning) {
			coords[0] = x1;
			coords[1] = y1;
		}
		else {
			coords[0] = ctrlx;
			coords[1] = ctrly;
			coords[2] = x2;
			coords[3] = y2;
		}
	}
		
	/** Tests if a spline intersects the specified point.
	*   @param point the specified <code>Point</code>
	*   @return <code>true</code> if the specified <code>Point</code>
	*   is within epsilon of the spline;
	*   <code>false</code> otherwise.
	*/
	public boolean contains(final SubxPoint point, double epsilon) {
		return SplineUtilities.intersects(this, point, epsilon);
	}

	/** Transforms the spline from canvas coordinates to the coordinates
	* of the given object.
	* 
	* @param canvObj the object whose coordinate system is used.
	*/
	public void transformToObjectCoordinates(XCanvasObject canvObj) {
		SubxPoint p1 = canvObj.transformFromCanvasToObjectCoordinates(getP1());
		SubxPoint c = canvObj.transformFromCanvasToObjectCoordinates(getCtrlPt());
		SubxPoint p2 = canvObj.transformFromCanvasToObjectCoordinates(getP2());
		// The control point is mapped like the endpoints, and setCurve rebuilds the equation form
		// from the mapped points.
		setCurve(p1, c, p2); 
	}

	/** @return the segment type of a quadratic segment. */
	public int getSegmentType() { return 2; } 

	/** @return	the ending point which the spline approaches. */
	public SubxPoint getEnd() { return getP2(); }

	/** @return the starting point which the spline extends from. */
	public  SubxPoint getStart() { return getP1(); }
	
	/**
	 * The angle comes from the vector from the chosen endpoint to the control point.
	 */
	public double getAngle(boolean fromStart) { 
		double x, y;
		if ( fromStart ) {
			x = ctrlx - x1;
			y = ctrly - y1;
		}
		else {
			x = ctrlx - x2;
			y = ctrly - y2;
		}
		
		// Can't divide by 0 when y = 0
		double theta;
		// Examples: (x = 0, y = 1) gives 0, (x = 0, y = -1) gives PI, and a y of 0 gives -PI/2,
		// or PI/2 when x is negative.
		if (y == 0) theta = (x < 0) ? Math.PI / 2 : Math.PI / -2;
		else 
			theta = Math.atan( -x / y );
		if ( y < 0 )
			theta += Math.PI;
		return theta;
	}

	/**
	 * Moves the endpoints that are not null; the control point stays.
	 * @param newP1
	 * @param newP2
	 */
	public void setEndpoints(SubxPoint newP1, SubxPoint newP2) {
		if ( newP1 != null ) {
			this.x1 = newP1.x;
			this.y1 = newP1.y;
		}
		if ( newP2 != null ) {
			this.x2 = newP2.x;
			this.y2 = newP2.y;
		}
		// The control point keeps its place, but the coefficients depend on the endpoints and must
		// be rebuilt.
		curve2eq();
	}

	/**
	 * Not supported for quadratic splines.
	 * @param t0 minimum of new domain
	 * @param t1 maximum of new domain
	 * @return always null.
	 */
	public Spline getRescaledSpline(double t0, double t1) {
		// Callers must handle the null result.
		return null;
    }

	@Override
	public SubxRectangle getBounds2D() {
		// QuadCurve2D bounds cover the control point too, so the rectangle can be larger than the
		// drawn curve.
		return SubxRectangle.convert(super.getBounds2D());
	}
    
	/** Finds the closest point on the curve to an arbitrary point.
	* @param pt the point to be used in calculating the position on the curve
	* @return 	the point on the spline at the parameter value found, or
	* <code>SplinePoint.INFINITY</code> if the search left [0, 1] or did not
	* converge.
	*/
	public SplinePoint closestPoint(SubxPoint pt) {
		final double EPSILON = .0001;
		final int MAX_ITER = 50;
		double t = .5;
		int count;

		// Newton's method on f(t) = R(t) . P'(t), where R = P(t) - pt,
		// starting at t = .5 and stopping once a step is below EPSILON.
		for (count = 0; count < MAX_ITER; count++) {
			SubxPoint R = calcAt(t).subtract(pt);
			double dx = 2.0*ax * t + bx;	// first derivative
			double dy = 2.0*ay * t + by;
			double ddx = 2.0*ax;	// second derivative
			double ddy = 2.0*ay;
			// The derivative of R . P' is P' . P' + R . P'', which gives the denominator here.
			double next = t - (R.x * dx + R.y * dy) / (dx * dx + ddx * R.x + dy * dy + ddy * R.y);
			// On a break, t is the last value before the step, not next.
			if ( Math.abs(next - t) < EPSILON ) {
				break;
			}
			t = next;
		}
		
		// count reaches MAX_ITER only when no step fell below EPSILON.
		if ( !GeometryUtilities.twixt01(t) || count >= MAX_ITER )
			// If this point was out of bounds, this process diverged
			return SplinePoint.INFINITY;

		return new SplinePoint(this, t);
	}
}
