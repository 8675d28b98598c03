/*
 * Keeps a cubic Bezier segment in two forms at once: the inherited end and control points, and the
 * coefficients of x(t) = ax t^3 + bx t^2 + cx t + dx and the matching y(t). Each method that
 * changes one form rebuilds the other through curve2eq or eq2curve. Evaluation, reparametrization
 * and the Newton search work on the polynomial, while fill, bounds and subdivision use the control
 * points. New code that assigns the inherited fields directly has to call curve2eq afterwards, as
 * setEndpoints does.
 */
package com.dornelix.canvas.core.iapi.spline;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.SplinePoint;
import com.dornelix.canvas.core.iapi.geom.SplineUtilities;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;

/**
 * Cubic Bezier spline.
 */
public class CubicSpline extends CubicCurve2D.Double implements Spline
   {
   /**
    * Power-basis coefficients per axis: d is the value at t = 0 and a + b + c + d the value at t =
    * 1. After the no-argument constructor they stay zero, like the control points.
    */
   private double ax, bx, cx, dx, ay, by, cy, dy;

   public CubicSpline() { }


   /**
    * Creates a CubicSpline with the same curve parameters as another CubicSpline.
    *
    * @param orig the CubicSpline to copy.
    */
   public CubicSpline(CubicSpline orig)
      {
      setCurve(orig.x1, orig.y1, orig.ctrlx1, orig.ctrly1, orig.ctrlx2, orig.ctrly2, orig.x2, orig.y2);
      }

   public CubicSpline(double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2)
      {
      setCurve(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
      }

   public CubicSpline(Point2D p1, Point2D ctrl1, Point2D ctrl2, Point2D p2)
      {
      setCurve(p1.getX(), p1.getY(), ctrl1.getX(), ctrl1.getY(), ctrl2.getX(), ctrl2.getY(), p2.getX(), p2.getY());
      }

   /**
    * Creates the spline from its polynomial coefficients; equationForm only selects this overload.
    */
   public CubicSpline(double ax, double bx, double cx, double dx, double ay, double by, double cy, double dy, int equationForm)
      {
      setEquation(ax, bx, cx, dx, ay, by, cy, dy);
      }

   /**
    * path holds the first control point, the second control point and the end point in that order,
    * which is the layout fillcoords writes when beginning is false; it needs at least six entries.
    */
   public CubicSpline(SubxPoint p1, double[] path)
      {
      setCurve(p1.x, p1.y, path[0], path[1], path[2], path[3], path[4], path[5]);
      }

   /**
    * d = P0, c = 3(P1 - P0), b = 3(P2 - P1) - c and a = P3 - P0 - c - b. For x control points 0,
    * 1, 2, 3 this gives c = 3, b = 0 and a = 0, so x(t) = 3t.
    */
   private void curve2eq()
      {
      dx = getX1();
      cx = 3 * (getCtrlX1() - getX1());
      bx = 3 * (getCtrlX2() - getCtrlX1()) - cx;
      ax = getX2() - getX1() - cx - bx;
      dy = getY1();
      cy = 3 * (getCtrlY1() - getY1());
      by = 3 * (getCtrlY2() - getCtrlY1()) - cy;
      ay = getY2() - getY1() - cy - by;
      }

   /**
    * Inverse of curve2eq: P1 = d + c/3, P2 = P1 + (c + b)/3 and P3 = d + c + b + a. The fields are
    * assigned directly, because going through setCurve would recompute the coefficients that were
    * just set.
    */
   private void eq2curve()
      {
      x1 = dx;
      ctrlx1 = x1 + cx / 3;
      ctrlx2 = ctrlx1 + (cx + bx) / 3;
      x2 = x1 + cx + bx + ax;
      y1 = dy;
      ctrly1 = y1 + cy / 3;
      ctrly2 = ctrly1 + (cy + by) / 3;
      y2 = y1 + cy + by + ay;
      }

   @Override
   public SubxPoint calcAt(double t)
      {
      return new SubxPoint(
            ax * t * t * t + bx * t * t + cx * t + dx,
            ay * t * t * t + by * t * t + cy * t + dy);
      }

   /**
    * Reparametrizes the spline so that its parameter runs from 0 to 1 over the old range t1..t2.
    */
   public void rescale(double t1, double t2)
      {
      // Substitutes t = t1 + dt s and expands in s. The new coefficients go into locals first
      // because every line reads the old ones. For example, x(t) = 3t with t1 = 0.5 and t2 = 1
      // gives c = 1.5 and d = 1.5, so the control points become 1.5, 2, 2.5, 3. With t1 > t2 the
      // direction reverses, and with t1 == t2 every point collapses onto P(t1).
      double dt = t2 - t1;
      double nax = ax * dt * dt * dt;
      double nbx = 3 * ax * dt * dt * t1 + bx * dt * dt;
      double ncx = 3 * ax * dt * t1 * t1 + 2 * bx * dt * t1 + cx * dt;
      double ndx = ax * t1 * t1 * t1 + bx * t1 * t1 + cx * t1 + dx;
      double nay = ay * dt * dt * dt;
      double nby = 3 * ay * dt * dt * t1 + by * dt * dt;
      double ncy = 3 * ay * dt * t1 * t1 + 2 * by * dt * t1 + cy * dt;
      double ndy = ay * t1 * t1 * t1 + by * t1 * t1 + cy * t1 + dy;
      ax = nax;
      bx = nbx;
      cx = ncx;
      dx = ndx;
      ay = nay;
      by = nby;
      cy = ncy;
      dy = ndy;
      eq2curve();
      }

   /**
    * @see CubicCurve2D#setCurve(double, double, double, double, double, double, double, double)
    */
   @Override
   public void setCurve(double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2)
      {
      super.setCurve(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
      curve2eq();
      }

   /**
    * @see CubicCurve2D#setCurve(Point2D, Point2D, Point2D, Point2D)
    */
   @Override
   public void setCurve(Point2D p1, Point2D ctrl1, Point2D ctrl2, Point2D p2)
      {
      super.setCurve(p1.getX(), p1.getY(), ctrl1.getX(), ctrl1.getY(), ctrl2.getX(), ctrl2.getY(), p2.getX(), p2.getY());
      curve2eq();
      }

   public void setEquation(double ax, double bx, double cx, double dx, double ay, double by, double cy, double dy)
      {
      this.ax = ax;
      this.bx = bx;
      this.cx = cx;
      this.dx = dx;
      this.ay = ay;
      this.by = by;
      this.cy = cy;
      this.dy = dy;
      eq2curve();
      }

   @Override
   public SubxPoint getP1()
      {
      return new SubxPoint(x1, y1);
      }

   @Override
   public SubxPoint getP2()
      {
      return new SubxPoint(x2, y2);
      }

   @Override
   public SubxPoint getCtrlP1()
      {
      return new SubxPoint(ctrlx1, ctrly1);
      }

   @Override
   public SubxPoint getCtrlP2()
      {
      return new SubxPoint(ctrlx2, ctrly2);
      }

   @Override
   public double getAngle(boolean start)
      {
      double x, y;
      // At the start the vector runs from P1 to the first handle; at the end it runs from P2 to
      // the second handle, so it points back into the curve.
      if (start)
         {
         x = ctrlx1 - x1;
         y = ctrly1 - y1;
         }
      else
         {
         x = ctrlx2 - x2;
         y = ctrly2 - y2;
         }
      // Angle of the vector from the chosen end to its handle, taken as theta with the vector
      // along (-sin theta, cos theta): +y gives 0 and -y gives PI. A vector with y == 0 gives
      // PI/2 when x < 0 and otherwise, including a zero-length one, -PI/2.
      double theta = (y == 0) ? (x < 0 ? Math.PI / 2 : -Math.PI / 2) : Math.atan(-x / y);
      // atan only covers (-PI/2, PI/2), so PI is added for vectors pointing toward -y; results lie
      // in [-PI/2, 3PI/2).
      return theta + (y < 0 ? Math.PI : 0);
      }

   public double ax()
      {
      return ax;
      }

   public double bx()
      {
      return bx;
      }

   public double cx()
      {
      return cx;
      }

   public double dx()
      {
      return dx;
      }

   public double ay()
      {
      return ay;
      }

   public double by()
      {
      return by;
      }

   public double cy()
      {
      return cy;
      }

   public double dy()
      {
      return dy;
      }

   @Override
   public Split<?> subdivide()
      {
      // The halves come from the inherited CubicCurve2D subdivision at t = 0.5, so each half
      // covers half of this spline's parameter range.
      Split<CubicSpline> split = new Split<>(CubicSpline.class);
      subdivide(split.left(), split.right());
      return split;
      }

   @Override
   public int getDegree()
      {
      return 3;
      }

   @Override
   public void fillcoords(float[] coords, boolean beginning)
      {
      // With beginning set, only the start point goes into coords[0..1]. Otherwise six values are
      // written in PathIterator SEG_CUBICTO order, which matches getSegmentType returning 3.
      if (beginning)
         {
         coords[0] = (float) x1;
         coords[1] = (float) y1;
         }
      else
         {
         coords[0] = (float) ctrlx1;
         coords[1] = (float) ctrly1;
         coords[2] = (float) ctrlx2;
         coords[3] = (float) ctrly2;
         coords[4] = (float) x2;
         coords[5] = (float) y2;
         }
      }

   @Override
   public void fillcoords(double[] coords, boolean beginning)
      {
      if (beginning)
         {
         coords[0] = x1;
         coords[1] = y1;
         }
      else
         {
         coords[0] = ctrlx1;
         coords[1] = ctrly1;
         coords[2] = ctrlx2;
         coords[3] = ctrly2;
         coords[4] = x2;
         coords[5] = y2;
         }
      }

   @Override
   public boolean contains(SubxPoint point, double epsilon)
      {
      return SplineUtilities.intersects(this, point, epsilon);
      }

   @Override
   public void transformToObjectCoordinates(XCanvasObject object)
      {
      // Each of the four points is mapped separately, and setCurve then rebuilds the coefficients
      // from the mapped points.
      SubxPoint p1 = object.transformFromCanvasToObjectCoordinates(getP1());
      SubxPoint c1 = object.transformFromCanvasToObjectCoordinates(getCtrlP1());
      SubxPoint c2 = object.transformFromCanvasToObjectCoordinates(getCtrlP2());
      SubxPoint p2 = object.transformFromCanvasToObjectCoordinates(getP2());
      setCurve(p1, c1, c2, p2);
      }

   @Override
   public int getSegmentType()
      {
      return 3;
      }

   @Override
   public SubxPoint getEnd()
      {
      return getP2();
      }

   @Override
   public SubxPoint getStart()
      {
      return getP1();
      }

   @Override
   public void setEndpoints(SubxPoint pt1, SubxPoint pt2)
      {
      // Each moved end drags its neighbouring control point by the same offset, which keeps that
      // handle vector, and so getAngle, unchanged; a null argument leaves that end alone. For
      // example, start (0,0), handle (1,2) and pt1 (5,5) give handle (6,7). The fields are written
      // directly, so curve2eq follows.
      if (pt1 != null)
         {
         ctrlx1 += pt1.x - x1;
         ctrly1 += pt1.y - y1;
         x1 = pt1.x;
         y1 = pt1.y;
         }
      if (pt2 != null)
         {
         ctrlx2 += pt2.x - x2;
         ctrly2 += pt2.y - y2;
         x2 = pt2.x;
         y2 = pt2.y;
         }
      curve2eq();
      }

   @Override
   public Spline getRescaledSpline(double t1, double t2)
      {
      CubicSpline spline = new CubicSpline(this);
      spline.rescale(t1, t2);
      return spline;
      }

   @Override
   public SubxRectangle getBounds2D()
      {
      return SubxRectangle.convert(super.getBounds2D());
      }

   @Override
   public SplinePoint closestPoint(SubxPoint pt)
      {
      // Newton iteration on f(t) = (P(t) - pt)·P'(t), which is zero where the distance is
      // stationary; f'(t) = |P'|^2 + (P(t) - pt)·P'' is the denominator. It starts at t = 0.5.
      double t = 0.5;
      int i;
      for (i = 0; i < 50; i++)
         {
         SubxPoint delta = calcAt(t).subtract(pt);
         double d1x = 3 * ax * t * t + 2 * bx * t + cx;
         double d1y = 3 * ay * t * t + 2 * by * t + cy;
         double d2x = 6 * ax * t + 2 * bx;
         double d2y = 6 * ay * t + 2 * by;
         double nt = t - (delta.x * d1x + delta.y * d1y) / (d1x * d1x + d2x * delta.x + d1y * d1y + d2y * delta.y);
         // The loop breaks before nt is stored, so the t returned is within 0.0001 of nt.
         if (Math.abs(nt - t) < .0001) break;
         t = nt;
         }
      // i reaches 50 only when no step fell below the tolerance. That case, or a t that twixt01
      // rejects, yields SplinePoint.INFINITY.
      return GeometryUtilities.twixt01(t) && i < 50 ? new SplinePoint(this, t) : SplinePoint.INFINITY;
      }
   }
