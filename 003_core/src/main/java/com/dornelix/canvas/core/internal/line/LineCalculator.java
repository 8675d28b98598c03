/*
 * Holds the math that turns a line's points into drawable, hit-testable geometry, as a cached list
 * of splines that a subclass's _calculate() fills. calculate() builds that list only while it is
 * null and then places the first and last point decorations, pulling the end splines back to each
 * decoration's base. getSplines() runs calculate() first, so bounds, containment, intersection,
 * midpoint and closest-point queries all walk an up-to-date list. clearCache() nulls the list so
 * the next query rebuilds it. The path iterator turns the list into Java2D path segments and joins
 * splines whose ends meet.
 */
package com.dornelix.canvas.core.internal.line;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.SplinePoint;
import com.dornelix.canvas.core.iapi.geom.SplineUtilities;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.iapi.spline.EmptySpline;
import com.dornelix.canvas.core.internal.Line;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A line calculator contains the tricky under the covers math for a line.
 * <p>
 * The line calculator contains the calculation for a line based upon the
 * line points. This object is independent of the actual points and is a matter
 * of choice of algorithm for representing the line.
 * <p>
 * Defers getting the splines until needed.
 */
public abstract class LineCalculator implements ISubxShape {

    /////////////////////////////////////////////////////////////////////////
    /// SECTION: PROTECTED DECLARATIONS
    /////////////////////////////////////////////////////////////////////////
    
    protected final Line line;
    
    /**
     * The Splines that I manage.
     */
    protected List<Spline> splines = null;

    protected List<Spline> hoppedsplines = null;

    /**
     * Constructor, to pick my line. 
     * @param line line to do calc for. 
     */
    public LineCalculator(Line line) {
        this.line = line;
    }
 

    /**
     * Sets splines to null inside the change() of a NotifyChange that post() submits; once that
     * change has run, the next calculate() or getSplines() rebuilds the splines.
     */
    public void clearCache() {
        new NotifyChange() {
            
            @Override
            protected void change() {
                splines = null;                
            }
            
        }.post();
    }
    
    /**
     * Perform the internal calculation, if needed.
     */
    public final void calculate() {
        // A null list is the only "not yet computed" marker, so _calculate() must assign a
        // non-null list; size() is called on it straight away.
        if (splines == null) {
            _calculate();

            // An empty list is kept, so later calls do not recompute it, and the decorations are
            // not touched.
            if (splines.size() == 0)
                return;


            // Adjust the decorations.
            ILinePointDecoration lpd = line.getFirstPointDecoration();
            // The first decoration sits at the start of the first spline. It takes the spline's
            // own angle when that start is the first point's outline center, and otherwise points
            // toward that center. The spline then gets the decoration's base as its start, so the
            // stroke meets the decoration's base.
            if (lpd != null) {
                boolean first = true;
                lpd.setPoint(getSplineEndPoint(0, first));
                SubxPoint lineEnd = line.getFirstLinePoint().getCanvasOutline().getCenter();
                if (lineEnd.equals(lpd.getPoint())) {
                    lpd.setRotation(getSplineAngle(0, first));
                }
                else {
                    lpd.setRotation(getAngle(lpd.getPoint(), lineEnd));
                }
                getSplineForEndPoint(0, first).setEndpoints(lpd.getBase(), null);
            }
            lpd = line.getLastPointDecoration();
            if (lpd != null) {
                boolean first = false;
                // n points give n-1 segments, indexed 0..n-2, so 4 points put the last decoration
                // on segment 2; subclasses map this segment index to their own spline index.
                int last = line.getNumberOfPoints() - 2;
                lpd.setPoint(getSplineEndPoint(last, first));
                // A CoordinatePoint end follows the spline's end angle; any other end points the
                // decoration toward the center of that point's outline.
                if (line.getLastLinePoint() instanceof CoordinatePoint)
                    lpd.setRotation(this.getSplineAngle(last, first));
                else
                    lpd.setRotation(getAngle(lpd.getPoint(), line.getLastLinePoint().getCanvasOutline().getCenter())); 
                getSplineForEndPoint(last, first).setEndpoints(null, lpd.getBase());
            }
        }
    }

    /**
     * The angle from p1 toward p2, where 0 faces negative y and pi/2 faces positive x. For
     * p1=(0,0): p2=(0,-10) gives atan(-0)=0, p2=(0,10) gives 0+pi, and p2=(10,0) takes the equal-y
     * branch, which returns pi/2 and avoids dividing by zero.
     */
    private double getAngle(SubxPoint p1, SubxPoint p2) {
        if (p2.y == p1.y)
            return p1.x > p2.x ? -Math.PI / 2.0 : Math.PI / 2.0;
        return Math.atan((p1.x - p2.x) / (p2.y - p1.y)) + (p1.y < p2.y ? Math.PI : 0.0);
    }
    
    /**
     * Perform the internal calculation, always.
     */
    protected abstract void _calculate();

    /* (non-Javadoc)
     * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform)
     */
    public PathIterator getPathIterator(final AffineTransform at) {
        // Each spline takes two steps, a SEG_MOVETO to its start and then its own segment. The
        // move is dropped when the last emitted end lies within 0.1 of the spline's start.
        // currentSegment() decides whether the move is dropped, so it must run before each next().
        return new PathIterator(){
            private int current = 0;
            private boolean startOfSpline = true;
            private AffineTransform affine = at;
            // SubxPoint.MAX serves as the starting "previous end", before any segment has been
            // emitted.
            private SubxPoint lastPoint = SubxPoint.MAX;
            
            
            /* (non-Javadoc)
             * @see java.awt.geom.PathIterator#currentSegment(float[])
             */
            public int currentSegment(float[] coords) {
                if (isDone())
                    throw new NoSuchElementException("PathIterator out of bounds");
                Spline current = getSplines().get(this.current);
                // Once cleared, startOfSpline stays false for this spline's segment step.
                startOfSpline = startOfSpline && !lastPoint.isCloseTo(current.getStart(), 0.1);
                current.fillcoords(coords, startOfSpline);
                if (affine != null) {
                    // The move step transforms one point, and a segment step transforms
                    // getDegree() points.
                    affine.transform(coords, 0, coords, 0, startOfSpline ? 1 : current.getDegree());
                }
                if (startOfSpline)
                    return SEG_MOVETO;
                else {
                    // An EmptySpline leaves lastPoint alone, so the next spline is compared with
                    // the last real end.
                    if (!(current instanceof EmptySpline))
                        lastPoint = current.getEnd();
                    return current.getSegmentType();
                }
            }

            /* (non-Javadoc)
             * @see java.awt.geom.PathIterator#currentSegment(double[])
             */
            public int currentSegment(double[] coords) {
                // Same steps as the float version, writing doubles.
                if (isDone())
                    throw new NoSuchElementException("PathIterator out of bounds");
                Spline current = getSplines().get(this.current);
                startOfSpline = startOfSpline && !lastPoint.isCloseTo(current.getStart(), 0.1);
                current.fillcoords(coords, startOfSpline);
                if (affine != null) {
                    affine.transform(coords, 0, coords, 0, startOfSpline ? 1 : current.getDegree());
                }                
                if (startOfSpline)
                    return SEG_MOVETO;
                else {
                    if (!(current instanceof EmptySpline))
                        lastPoint = current.getEnd();
                    return current.getSegmentType();
                }
            }

            /* (non-Javadoc)
             * @see java.awt.geom.PathIterator#getWindingRule()
             */
            public int getWindingRule() {
                return WIND_NON_ZERO;
            }

            /* (non-Javadoc)
             * @see java.awt.geom.PathIterator#isDone()
             */
            public boolean isDone() {
                // getSplines() is called again here, so the end test always uses the current list;
                // a one-point line yields one EmptySpline.
                if (current == getSplines().size())
                    return true;
                return false;
            }

            /* (non-Javadoc)
             * @see java.awt.geom.PathIterator#next()
             */
            public void next() {
                // A move step only flips to the segment step of the same spline; a segment step
                // moves on to the next spline and resets to a move.
                if (!startOfSpline)
                    current++;
                startOfSpline = !startOfSpline;
            }};
    }

    /* (non-Javadoc)
     * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform, double)
     */
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        // FlatteningPathIterator replaces curve segments with straight lines within the given
        // flatness.
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    /* (non-Javadoc)
     * @see java.awt.Shape#getBounds2D()
     */
    public SubxRectangle getBounds2D() {
        // The union of every spline's bounds and every decoration's bounds; with none of either,
        // an empty new SubxRectangle is returned.
        SubxRectangle r = null;
        for (Spline s : getSplines()) {
            if (r == null){ 
                r = s.getBounds2D();
            }
            else {
                r.add(s.getBounds2D());
            }
        }
        for (ILinePointDecoration lpd : line.getDecorations()) {
            if (r == null)
                r = lpd.getBounds();
            else
                r.add(lpd.getBounds());
        }
        if (r == null)
            r = new SubxRectangle();
        return r;
    }

    /* (non-Javadoc)
     * @see java.awt.Shape#getBounds()
     */
    public Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    /**
     * @return the splines
     */
    public final List<Spline> getSplines() {
        // A one-point line gets a fresh single EmptySpline at its anchor instead of the cached
        // list.
        calculate();
        if (line.getNumberOfPoints() == 1)
            return CollectionUtilities.singletonList(new EmptySpline(line.getCanvasAnchorPoint(0)));
        else
            return splines;
    }

    /* (non-Javadoc)
     * @see java.awt.Shape#contains(java.awt.geom.Point2D)
     */
    public boolean contains(Point2D c) {
        // Returns false for every point; tolerance-based hit testing is answered by
        // contains(SubxPoint, double).
        return false;
    }

    /**
     * See if the line contains a point. Will include the decorations. 
     * @param c point to test.
     * @param epsilon An amount that you are allowed to be off.
     * @return true if straight on point. 
     *
     */
    public boolean contains(SubxPoint c, double epsilon) {
        // Splines are tested with the epsilon tolerance, but decoration bounds and handle shapes
        // are tested exactly; the first hit returns true.
        for (Spline s : getSplines()) {
            if (s.contains(c, epsilon))
                return true;
        }
        for (ILinePointDecoration lpd : line.getDecorations()) {
            if (lpd.getBounds().contains(c))
                return true;
        }
        for (IHandle ih : line.getHandles()) {
            if (ih.getObjectShape().contains(c))
                return true;
        }
        
        return false;
    }
    /* (non-Javadoc)
     * @see java.awt.Shape#contains(java.awt.geom.Rectangle2D)
     */
    public boolean contains(Rectangle2D r) {
        return false;
    }

    /* (non-Javadoc)
     * @see java.awt.Shape#contains(double, double)
     */
    public boolean contains(double x, double y) {
        return false;
    }

    /* (non-Javadoc)
     * @see java.awt.Shape#contains(double, double, double, double)
     */
    public boolean contains(double x, double y, double w, double h) {
        return false;
    }

    /**
     * Does this line intersect another line?
     * @param line the other line
     * @return true if any of my splines intersects the other line
     */
    public boolean intersects(XInternalLine line) {
        // The parameter shadows the line field, so this calls the other line's intersects with
        // each of my splines.
        for (Spline s : getSplines()) {
            if (line.intersects(s))
                return true;
        }
        return false;
    }
    /* (non-Javadoc)
     * @see java.awt.Shape#intersects(java.awt.geom.Rectangle2D)
     */
    public boolean intersects(Rectangle2D r) {
        for (Spline s : getSplines()) {
            if (s.intersects(r))
                return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.awt.Shape#intersects(double, double, double, double)
     */
    public boolean intersects(double x, double y, double w, double h) {
        return intersects(new SubxRectangle(x, y, w, h));
    }

    /* (non-Javadoc)
     * @see com.dornelix.general.core.api.geom.ISubxShape#getCenter()
     */
    public SubxPoint getCenter() {

        // Averages the canvas anchors of CoordinatePoint entries only, e.g. (0,0) and (10,4) give
        // (5,2); with none, n is 0 and both coordinates become NaN.
        double x = 0.0;
        double y = 0.0;
        int n = 0;
        for (XLinePoint i : line.getLinePoints()) {
            if (i instanceof CoordinatePoint) {
                n++;
                x += i.getCanvasAnchorPoint().x;
                y += i.getCanvasAnchorPoint().y;
            }
        }
        x /= n;
        y /= n;
        return new SubxPoint(x, y);
    }

    /* (non-Javadoc)
     * @see com.dornelix.general.core.api.geom.ISubxShape#getHeight()
     */
    public double getHeight() {
        return getBounds2D().getHeight();
    }

    /* (non-Javadoc)
     * @see com.dornelix.general.core.api.geom.ISubxShape#getWidth()
     */
    public double getWidth() {
        return getBounds2D().getWidth();
    }

    /**
     * Reads the cached list without calling calculate(), returning null before the first
     * calculation or when index is past the end.
     */
    public SubxPoint getSplineEndPoint(int index, boolean beginning) {
        if (splines == null || index >= splines.size())
            return null;
        if (beginning)
            return splines.get(index).getStart();
        return splines.get(index).getEnd();
    }

    /**
     * Here the index maps straight to a spline; subclasses that use several splines per segment
     * remap it.
     */
    protected double getSplineAngle(int index, boolean beginning) {
        return splines.get(index).getAngle(beginning);
    }

    protected Spline getSplineForEndPoint(int index, boolean beginning) {
        return splines.get(index);
    }
    
    /**
     * Returns the first spline lying within 3 units of p, or -1 if there is none.
     */
    public int getIndexFor(SubxPoint p) {
        for (int i = 0; i < getSplines().size(); i++) {
            if (getSplines().get(i).contains(p, 3))
                return i;
        }
        return -1;
    }

    /**
     * With an even count this is the start of spline size/2, which is the joint between the two
     * halves; with an odd count it is the middle spline at parameter 0.5. For example, 4 splines
     * give the start of spline 2, and 3 give spline 1 at 0.5. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public SubxPoint findMidPoint() {
        int i = getSplines().size() / 2;
        if (getSplines().size() % 2 == 0) {
            return getSplines().get(i).getStart();
        }
        else {
            return getSplines().get(i).calcAt(0.5);
        }
    }

    /**
     * True when SplineUtilities finds any crossing between the spline and this whole shape.
     */
    public boolean intersects(Spline spline) {
        if (SplineUtilities.getIntersections(spline, this).isEmpty())
            return false;
        return true;
    }
    
    /**
     * Skips midpoints already collected (by equals) and splines whose start and end are within
     * 0.00001, whose midpoint is not useful.
     */
    public List<SubxPoint> getSplineMidPoints() {
        List<SubxPoint> l = new ArrayList<SubxPoint>();
        for (Spline spline : getSplines()) {
            SubxPoint midpoint = spline.calcAt(0.5);
            if (!l.contains(midpoint)) 
                if (!spline.getStart().isCloseTo(spline.getEnd(), 0.00001))
                    l.add(midpoint);
        }
        return l;
    }

    /**
     * Keeps the nearest result that reports onSpline(), and the strict < keeps the earlier spline
     * on ties. If no spline gives an on-spline point, SplinePoint.INFINITY is returned.
     */
    public SplinePoint closestPoint(SubxPoint pt) {
        SplinePoint ret = SplinePoint.INFINITY;
        double distance = Double.MAX_VALUE;
        for (Spline spline : getSplines()) {
            SplinePoint p = spline.closestPoint(pt);
            double d = p.distance(pt);
            if (p.onSpline() && d < distance) {
                distance = d;
                ret = p;
            }
        }
        return ret;
    }
}
