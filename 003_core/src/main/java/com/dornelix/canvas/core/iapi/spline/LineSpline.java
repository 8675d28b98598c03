/*
 * Models a straight segment as P(t) = a t + b, with a = P2 - P1 and b = P1 computed on demand from
 * the Line2D fields, so there is no cached state to keep in step. Crossings with another line are
 * solved in closed form. For any other spline, intersectionRecurse bisects that spline until a
 * piece is small and reports the piece's middle parameter, which getIntersections then maps onto
 * this line through invert.
 */
package com.dornelix.canvas.core.iapi.spline;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.SplinePoint;
import com.dornelix.canvas.core.iapi.geom.SplineUtilities;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class LineSpline extends Line2D.Double implements Spline
   {
   public LineSpline()
      {
      }

   public LineSpline(double x1, double y1, double x2, double y2)
      {
      super(x1, y1, x2, y2);
      }

   public LineSpline(SubxPoint p1, SubxPoint p2)
      {
      super(p1.x, p1.y, p2.x, p2.y);
      }

   public LineSpline(SubxPoint p1, double[] path)
      {
      super(p1.x, p1.y, path[0], path[1]);
      }

   @Override
   public SubxPoint calcAt(double t)
      {
      return new SubxPoint(ax() * t + bx(), ay() * t + by());
      }

   public double ax()
      {
      return x2 - x1;
      }

   public double ay()
      {
      return y2 - y1;
      }

   public double bx()
      {
      return x1;
      }

   public double by()
      {
      return y1;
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

   public List<java.lang.Double> getIntersection(LineSpline that)
      {
      List<java.lang.Double> list = new ArrayList<>();
      // Cramer's rule on b1 + a1 t = b2 + a2 s. det is the cross product of the two directions and
      // is zero for parallel or zero-length lines, which return an empty list. For (0,0)-(2,0)
      // against (1,-1)-(1,1), det = 4 and t = 0.5, and invert on the other line also gives 0.5.
      double det = this.ax() * that.ay() - this.ay() * that.ax();
      if (det != 0)
         {
         double t = (that.ax() * (this.by() - that.by()) - that.ay() * (this.bx() - that.bx())) / det;
         if (GeometryUtilities.twixt01(t) && GeometryUtilities.twixt01(that.invert(this.calcAt(t))))
            list.add(t);
         }
      return list;
      }

   public List<java.lang.Double> getIntersections(Spline that)
      {
      List<java.lang.Double> list = new ArrayList<>();
      for (double d : this.getIntersectionsWith(that))
         list.add(this.invert(that.calcAt(d)));
      return list;
      }

   public List<java.lang.Double> getIntersectionsWith(Spline that)
      {
      List<java.lang.Double> list = new ArrayList<>();
      intersectionRecurse(that, 0, 1, list);
      return list;
      }

   private void intersectionRecurse(Spline that, double min, double max, List<java.lang.Double> list)
      {
      // [min, max] is the range of the original spline's parameter that the piece covers; each
      // split halves it, so mid is the piece's middle parameter on the original.
      double mid = (min + max) / 2;
      SubxRectangle rect = that.getBounds2D();
      // degenerate bounds lying on this line: subdivide until the piece is tiny
      if (rect.height == 0 || rect.width == 0)
         if (this.intersectsLine(that.getStart().x, that.getStart().y, that.getEnd().x, that.getEnd().y))
            if (rect.height + rect.width < .1)
               {
               list.add(mid);
               return;
               }
            else
               {
               // This branch belongs to the size test. When the chord misses this line, control
               // falls through to the box test below.
               Split<?> split = that.subdivide();
               this.intersectionRecurse(split.left(), min, mid, list);
               this.intersectionRecurse(split.right(), mid, max, list);
               return;
               }
      // A piece is accepted once its box area is below 0.5, for example 0.6 by 0.6 with area 0.36.
      // Neighbouring pieces that both touch the line can each add a parameter for the same
      // crossing.
      if (this.intersects(rect))
         if (rect.getWidth() * rect.getHeight() < .5)
            list.add(mid);
         else
            {
            Split<?> split = that.subdivide();
            this.intersectionRecurse(split.left(), min, mid, list);
            this.intersectionRecurse(split.right(), mid, max, list);
            }
      }

   protected double invert(SubxPoint p)
      {
      // Inverts calcAt using x, or y when the line is vertical. On a zero-length line the division
      // gives NaN or an infinity.
      if (this.ax() == 0)
         return (p.y - by()) / ay();
      return (p.x - bx()) / ax();
      }

   @Override
   public Split<?> subdivide()
      {
      Split<LineSpline> split = new Split<>(LineSpline.class);
      SubxPoint mid = getP1().interpolate(getP2());
      split.left().setLine(x1, y1, mid.x, mid.y);
      split.right().setLine(mid.x, mid.y, x2, y2);
      return split;
      }

   @Override
   public int getDegree()
      {
      return 1;
      }

   public boolean isParallelToAxis()
      {
      if (ax() == 0 || ay() == 0)
         return true;
      return false;
      }

   @Override
   public boolean contains(SubxPoint point, double epsilon)
      {
      return SplineUtilities.intersects(this, point, epsilon);
      }

   /**
    * Writes the start point or the end point, the single pair a SEG_LINETO needs.
    */
   @Override
   public void fillcoords(float[] coords, boolean beginning)
      {
      if (beginning)
         {
         coords[0] = (float) x1;
         coords[1] = (float) y1;
         }
      else
         {
         coords[0] = (float) x2;
         coords[1] = (float) y2;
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
         coords[0] = x2;
         coords[1] = y2;
         }
      }

   @Override
   public void transformToObjectCoordinates(XCanvasObject object)
      {
      SubxPoint p1 = object.transformFromCanvasToObjectCoordinates(getP1());
      SubxPoint p2 = object.transformFromCanvasToObjectCoordinates(getP2());
      x1 = p1.x;
      x2 = p2.x;
      y1 = p1.y;
      y2 = p2.y;
      }

   @Override
   public int getSegmentType()
      {
      return 1;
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
   public double getAngle(boolean start)
      {
      // Uses CubicSpline's convention, measuring the direction from the chosen end into the line
      // with +y at 0. The comparison parses as start == (x2 > x1), so a rightward line gives -PI/2
      // at its start and PI/2 at its end.
      if (ay() == 0)
         return (start == x2 > x1 ? -Math.PI : Math.PI) / 2;
      // For example, the start of (0,0)-(0,-1) gives atan(0) + PI = PI.
      return Math.atan(-ax() / ay()) + (start == y1 > y2 ? Math.PI : 0);
      }

   @Override
   public void setEndpoints(SubxPoint pt1, SubxPoint pt2)
      {
      if (pt1 != null)
         {
         x1 = pt1.x;
         y1 = pt1.y;
         }
      if (pt2 != null)
         {
         x2 = pt2.x;
         y2 = pt2.y;
         }
      }

   @Override
   public String toString()
      {
      return new StringBuilder("(").append(x1).append(", ").append(y1).append(") - (").append(x2).append(", ").append(y2).append(")").toString();
      }

   @Override
   public Spline getRescaledSpline(double t1, double t2)
      {
      // Values outside 0..1 extend the line, and t1 > t2 reverses it.
      return new LineSpline(calcAt(t1), calcAt(t2));
      }

   @Override
   public SubxRectangle getBounds2D()
      {
      return SubxRectangle.convert(super.getBounds2D());
      }

   public double length()
      {
      return Math.sqrt(this.ax() * this.ax() + this.ay() * this.ay());
      }

   @Override
   public SplinePoint closestPoint(SubxPoint pt)
      {
      // Projects pt onto the infinite line as t = a·(pt - b) / |a|^2, without clamping to 0..1.
      // For the line (0,0)-(4,0) and the point (1,3), t = 4/16 = 0.25. A zero-length line yields
      // NaN.
      double t = -(ax() * (bx() - pt.x) + ay() * (by() - pt.y)) / (ax() * ax() + ay() * ay());
      return new SplinePoint(this, t);
      }
   }
