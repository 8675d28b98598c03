/*
 * Snaps a moving selection onto the nearest point of any line among the objects not being moved.
 * Every snap point is measured against each such line's closest point, and the single nearest pair
 * wins. A snap happens only within 10 units, returning the offset and a circle marker at the
 * target.
 */
package com.dornelix.canvas.core.internal.snaps;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.AlignmentMarker;
import com.dornelix.canvas.core.iapi.SplinePoint;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.iapi.snaps.ISnapCalculator;
import com.dornelix.canvas.core.iapi.snaps.SnapTo;
import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.util.List;

/**
 * Calculates snapping to line splines.
 */
public class LineSnapCalculator implements ISnapCalculator {
  public SnapTo getDelta(List< ? extends SnapFrom> snapsFrom, List< ? extends XCanvasObject> movers, XCanvasParent parent,
      List<XAlignmentMarker> alignments, boolean resize) {
    XInternalCanvasParent internalParent = (XInternalCanvasParent) parent;
    SplinePoint bestPoint = null;
    double bestDistance = Double.MAX_VALUE;
    SubxPoint bestSnapPoint = null;
    if (!((XInternalCanvasObject) internalParent).getCanvas().isLineSnapOn()) {
      return null;
    }
    // Only non-moving objects that are lines are considered, and every snap point is tested
    // against each line's closest point.
    for (XCanvasObject xco : internalParent.findInverseList(movers)) {
      if (xco instanceof XInternalLine) {
        XInternalLine line = (XInternalLine) xco;
        for (SnapFrom snap : snapsFrom) {
          SplinePoint point = line.closestPoint(snap);
          double distance = point.distance(snap);
          if (distance < bestDistance) {
            bestPoint = point;
            bestDistance = distance;
            bestSnapPoint = snap;
          }
        }
      }
    }
    // The cut-off is a fixed 10 units rather than SnapTo.getSnapSensitivity().
    if (bestPoint != null && bestDistance < 10) {
      alignments.add(AlignmentMarker.cFactory.create(parent, new SubxEllipse(bestPoint.getPoint(), 10, null), XAlignmentMarker.Type.BOTH));
      // The delta comes from the winning spline point, taken relative to the snap point that
      // reached it.
      return new SnapTo(bestPoint.getDelta(bestSnapPoint), false, false);
    }
    return null;
  }

  public double getPriority() {
    return 300;
  }
}
