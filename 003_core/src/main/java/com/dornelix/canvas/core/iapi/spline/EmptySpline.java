/*
 * Acts as a spline that has collapsed to one point: evaluation, start and end all return that
 * point, every contains and intersects test reports false, and its path is a single move-to. Only
 * the constructor and transformToObjectCoordinates assign the point, so setEndpoints and rescaling
 * leave it as it is.
 */
package com.dornelix.canvas.core.iapi.spline;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.SplinePoint;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.NoSuchElementException;

public class EmptySpline implements Spline
   {
   /**
    * Handed out by reference from calcAt, getStart and getEnd; transformToObjectCoordinates
    * reassigns the field instead of changing the point.
    */
   private SubxPoint point;

   public EmptySpline(SubxPoint point)
      {
      this.point = point;
      }

   @Override
   public SubxPoint calcAt(double t)
      {
      return point;
      }

   @Override
   public boolean contains(SubxPoint point, double epsilon)
      {
      return false;
      }

   /**
    * The point goes into coords[0..1] whether or not beginning is set, so two slots are enough.
    */
   @Override
   public void fillcoords(float[] coords, boolean beginning)
      {
      coords[0] = (float) point.x;
      coords[1] = (float) point.y;
      }

   @Override
   public void fillcoords(double[] coords, boolean beginning)
      {
      coords[0] = point.x;
      coords[1] = point.y;
      }

   @Override
   public int getDegree()
      {
      return 0;
      }

   @Override
   public int getSegmentType()
      {
      // 0 equals PathIterator.SEG_MOVETO, the only segment getPathIterator produces.
      return 0;
      }

   @Override
   public Spline.Split<?> subdivide()
      {
      return new Split<>(EmptySpline.class);
      }

   @Override
   public void transformToObjectCoordinates(XCanvasObject object)
      {
      point = object.transformFromCanvasToObjectCoordinates(point);
      }

   @Override
   public boolean contains(Point2D p)
      {
      return false;
      }

   @Override
   public boolean contains(Rectangle2D r)
      {
      return false;
      }

   @Override
   public boolean contains(double x, double y)
      {
      return false;
      }

   @Override
   public boolean contains(double x, double y, double w, double h)
      {
      return false;
      }

   @Override
   public Rectangle getBounds()
      {
      // java.awt.Rectangle holds ints, so the zero-size bounds sit at whatever point.x() and
      // point.y() return; getBounds2D converts this result.
      return new Rectangle(point.x(), point.y(), 0, 0);
      }

   @Override
   public SubxRectangle getBounds2D()
      {
      return SubxRectangle.convert(getBounds());
      }

   @Override
   public PathIterator getPathIterator(final AffineTransform at)
      {
      // Yields exactly one MOVETO; after next() sets done, currentSegment throws
      // NoSuchElementException.
      return new PathIterator()
         {
         private AffineTransform transform = at;
         private boolean done = false;

         @Override
         public int currentSegment(float[] coords)
            {
            if (done) throw new NoSuchElementException("PathIterator out of bounds");
            coords[0] = (float) point.x;
            coords[1] = (float) point.y;
            // With a null transform the coordinates are left as they are; otherwise the single
            // point is transformed in place.
            if (transform != null) transform.transform(coords, 0, coords, 0, 1);
            return SEG_MOVETO;
            }

         @Override
         public int currentSegment(double[] coords)
            {
            if (done) throw new NoSuchElementException("PathIterator out of bounds");
            coords[0] = point.x;
            coords[1] = point.y;
            if (transform != null) transform.transform(coords, 0, coords, 0, 1);
            return SEG_MOVETO;
            }

         @Override
         public int getWindingRule()
            {
            return WIND_NON_ZERO;
            }

         @Override
         public boolean isDone()
            {
            return done;
            }

         @Override
         public void next()
            {
            done = true;
            }
         };
      }

   @Override
   public PathIterator getPathIterator(AffineTransform at, double flatness)
      {
      // flatness is irrelevant because a single point has nothing to flatten.
      return getPathIterator(at);
      }

   @Override
   public boolean intersects(Rectangle2D r)
      {
      return false;
      }

   @Override
   public boolean intersects(double x, double y, double w, double h)
      {
      return false;
      }

   @Override
   public SubxPoint getEnd()
      {
      return point;
      }

   @Override
   public SubxPoint getStart()
      {
      return point;
      }

   @Override
   public double getAngle(boolean start)
      {
      return 0;
      }

   @Override
   public void setEndpoints(SubxPoint pt1, SubxPoint pt2)
      {
      // no-op
      }

   @Override
   public Spline getRescaledSpline(double t1, double t2)
      {
      // Returns this same instance rather than a copy, so transforming the result also moves this
      // spline.
      return this;
      }

   @Override
   public SplinePoint closestPoint(SubxPoint pt)
      {
      return SplinePoint.INFINITY;
      }
   }
