/*
 * Builds an orthogonal route by joining each consecutive pair of line points with exactly three
 * LineSplines through two corner waypoints. For each pair it picks whether the route goes vertical
 * or horizontal first. It then clips the ends to the points' outlines and swaps corners that fall
 * inside an outline. Because each pair gives three splines, the index overrides map segment i to
 * splines 3i and 3i+2, so the base class's decoration code and hit index work per segment.
 */
package com.dornelix.canvas.core.internal.line;

import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.geom.SplineUtilities;
import com.dornelix.canvas.core.iapi.spline.LineSpline;
import com.dornelix.canvas.core.internal.Line;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.util.ArrayList;

/**
 * SquareLineCalculator makes an orthogonal line.
 * 
 * <p>
 * You choose to approach the destination vertically or horizontally 
 * as to minimize bends. Each pair of line points is joined by three
 * splines.
 */
public class SquareLineCalculator extends LineCalculator {

    public SquareLineCalculator(Line line) {
        super(line);
    }

    @Override
    protected void _calculate() {

        splines = new ArrayList<Spline>();
        boolean straightFirst = false;
        double value = 0.0;
        for (int i = 0; i < line.getNumberOfPoints()-1; i++) {
            
            XLinePoint fromXLP = line.getLinePoint(i);
            XLinePoint toXLP = line.getLinePoint(i+1);
            SubxPoint fromPt = fromXLP.getLineAnchorPoint();
            SubxPoint toPt = toXLP.getLineAnchorPoint();
            double fromVal = straightFirst ? fromPt.x : fromPt.y;
            double toVal = straightFirst ? toPt.x : toPt.y;
            // If this is the first one pick and orientation to get the shortest path.
            if (i == 0) {
                // straightFirst starts false, so the first pair compares y values; from (0,10) to
                // (5,0) gives 10 > 0, so the route goes vertical first through the corner (0,0).
                straightFirst = fromVal > toVal;
            }
            else {
                // If they are trying to back track switch my orientation!
                if ((value > fromVal && toVal < fromVal) || (value < fromVal && toVal > fromVal))
                    straightFirst = !straightFirst ; 
            }
            
            SubxPoint left = new SubxPoint(fromPt.x, toPt.y);
            SubxPoint right = new SubxPoint(toPt.x, fromPt.y);

            SubxPoint defaultPoint = straightFirst ? left : right;        
            SubxPoint otherPoint = straightFirst ? right : left;
            SubxPoint way1 = defaultPoint;
            SubxPoint way2 = defaultPoint;
            
            ISubxShape fromOutline = fromXLP.getLineOutline();
            ISubxShape toOutline = toXLP.getLineOutline();

            // When the chosen corner lies inside an end's outline, that end's first or last leg
            // heads for the other corner instead.
            boolean fromSurrounds = fromOutline.contains(defaultPoint);
            boolean toSurrounds = toOutline.contains(defaultPoint);
            
            // Work out the first and last segments.
            LineSpline aspline = new LineSpline(fromPt,  fromSurrounds ?otherPoint : defaultPoint);
            LineSpline cspline = new LineSpline(toSurrounds ? otherPoint : defaultPoint, toPt);
            
            // Clip the end points to the outlines.
            fromPt = aspline.calcAt(SplineUtilities.lastIntersection(aspline, fromOutline));
            toPt = cspline.calcAt(SplineUtilities.firstIntersection(cspline, toOutline));
            
            // If both corners are swapped, the toSurrounds branch overrides way1.
            if (fromSurrounds) {
                // way2 keeps way1's x with toPt's y when going vertical first, or toPt's x with
                // way1's y otherwise.
                way1 = fromPt.interpolate(otherPoint);
                way2 = straightFirst ? new SubxPoint(way1.x, toPt.y) : new SubxPoint(toPt.x, way1.y);
            }
            if (toSurrounds) {
                way2 = otherPoint.interpolate(toPt);
                way1 = straightFirst ? new SubxPoint(fromPt.x, way2.y) : new SubxPoint(way2.x, fromPt.y);                
            }
            
            // When either point's canvas holds the other's anchor, clipping and detours are
            // dropped: the unclipped anchors join through the single default corner, and the
            // middle spline has zero length.
            if (fromXLP.canvasContains(toXLP.getCanvasAnchorPoint())
                    ||
                toXLP.canvasContains(fromXLP.getCanvasAnchorPoint())) {
                fromPt = fromXLP.getLineAnchorPoint();
                way1 = defaultPoint;
                way2 = defaultPoint;
                toPt = toXLP.getLineAnchorPoint();
            }

            // Make the lines.
            aspline = new LineSpline(fromPt, way1);
            LineSpline bspline = new LineSpline(way1,way2);
            cspline = new LineSpline(way2, toPt);
            
            splines.add(aspline);
            splines.add(bspline);
            splines.add(cspline);                

            // Saved for the backtrack test on the next pair.
            value = straightFirst ? fromPt.x : fromPt.y;
        }
    }
    
    /**
     * Segment i starts at spline 3i and ends at spline 3i+2; for example, the end of segment 2 is
     * spline 8.
     */
    private final int adjIndex(int index, boolean beginning) {
        return 3*index+(beginning ? 0 : 2);
    }

    @Override
    public SubxPoint getSplineEndPoint(int index, boolean beginning) {
        return super.getSplineEndPoint(adjIndex(index, beginning), beginning);
    }

    @Override
    protected double getSplineAngle(int index, boolean beginning) {
        return super.getSplineAngle(adjIndex(index, beginning), beginning);
    }

    @Override
    protected Spline getSplineForEndPoint(int index, boolean beginning) {
        return super.getSplineForEndPoint(adjIndex(index, beginning), beginning);
    }
    
    @Override
    public int getIndexFor(SubxPoint p) {
        int index = super.getIndexFor(p);
        // Turns a spline index back into a segment index, e.g. spline 7 is in segment 2.
        return index == -1 ? -1 : index / 3;
    }
    
}
