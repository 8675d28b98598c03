package com.dornelix.canvas.core.internal.line;

import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.geom.SplineUtilities;
import com.dornelix.canvas.core.iapi.spline.LineSpline;
import com.dornelix.canvas.core.internal.Line;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.util.ArrayList;

/**
 * StandardCalculator computes a multi segment line between points.
 * 
 * <p>
 * This calculator creates one straight segment between each pair
 * of consecutive points.
 */
public class StandardCalculator extends LineCalculator {

   
    public StandardCalculator(Line line) {
        super(line);
    }

    @Override
    protected void _calculate() {
        splines = new ArrayList<Spline>();
        // Create the splines between consecutive points.
        for (int i = 0; i < line.getNumberOfPoints()-1; i++) {
            Spline current;            
            // If either point's canvas contains the other's anchor, clipping to outlines is
            // skipped and the anchors are joined directly.
            if (line.getLinePoint(i).canvasContains(line.getCanvasAnchorPoint(i+1)) || line.getLinePoint(i+1).canvasContains(line.getCanvasAnchorPoint(i))) {
                current = new LineSpline( line.getCanvasAnchorPoint(i), line.getCanvasAnchorPoint(i+1));
            }
            else {
                // Neither point contains the other: clip to the outlines.
                SubxPoint start = intersection(i, false);
                SubxPoint end   = intersection(i+1, true);
                current = new  LineSpline( start, end);
            }
            splines.add(current);
        }
        
        // Built in canvas coordinates, then every spline is converted to the line's object
        // coordinates.
        for (Spline s : splines) {
            s.transformToObjectCoordinates(line);
        }
    }
    
    /**
     * Compute where the segment to a neighbouring point crosses the outline
     * of the given point.
     * @param current index
     * @param incoming true if incoming, else outgoing.
     * @return the intersection point
     */
    private SubxPoint intersection(int current, boolean incoming) {
        SubxPoint leftend, rightend;
        // incoming needs current >= 1; outgoing needs current + 1 to be a valid point index.
        if (incoming) {
            leftend = line.getCanvasAnchorPoint(current-1);
            rightend = line.getCanvasAnchorPoint(current);
        }
        else {
            leftend = line.getCanvasAnchorPoint(current);
            rightend = line.getCanvasAnchorPoint(current+1);
        }

        Spline segment = new LineSpline(leftend, rightend);
        return segment.calcAt(incoming 
                ? SplineUtilities.firstIntersection(segment, line.getLinePoint(current).getCanvasOutline())
                : SplineUtilities.lastIntersection(segment, line.getLinePoint(current).getCanvasOutline()));        
    }  
}
