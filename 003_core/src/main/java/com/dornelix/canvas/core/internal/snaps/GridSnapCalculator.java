/*
 * Snaps the selection so that one qualifying snap point lands on the nearest grid intersection,
 * choosing the point whose shift is smallest and within the snap sensitivity. Each point is moved
 * into canvas coordinates and rounded to the grid, and the resulting offset is brought back into
 * parent coordinates. When a snap is found, a circle and two infinite lines mark the grid point.
 */
package com.dornelix.canvas.core.internal.snaps;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.InfiniteLineAlignmentMarker;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.snaps.ISnapCalculator;
import com.dornelix.canvas.core.iapi.snaps.SnapTo;
import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.util.List;

/**
 * Calculates snapping to grid points.
 */
public class GridSnapCalculator implements ISnapCalculator {

  public SnapTo getDelta(List< ? extends SnapFrom> snapsFrom, List< ? extends XCanvasObject> movers, XCanvasParent parent,
      List<XAlignmentMarker> alignments, boolean resize) {
    if (!((XInternalCanvas) parent.getCanvas()).isGridSnapOn()) {
      return null;
    }

    SubxEllipse pSnap = null;
    SubxPoint delta = null;
    double dist = Double.MAX_VALUE; // Large value for initialization

    // Clears the shared marker list before adding its own, so any markers already in it are
    // dropped.
    alignments.clear();
    for (SnapFrom fromPoint : snapsFrom) {
      // When resizing, only resize points count; when moving, only the upper-left point and line
      // points count.
      if ((resize && !fromPoint.isResize()) || (!resize && !(fromPoint.getType() == SnapFrom.Type.UPPER_LEFT || fromPoint.isLine()))) {
        continue;
      }
      // Transform the location to canvas coordinates
      parent.getToCanvasTransform().transform(fromPoint, fromPoint);
      // Calculate the rounded change in position
      SubxPoint rounded = round(parent.getCanvas(), fromPoint);
      // ...back to parent coords
      SubxPoint newDelta = rounded.subtract(fromPoint);
      // deltaTransform applies only the linear part of the transform, since the offset is a
      // direction rather than a position.
      parent.getFromCanvasTransform().deltaTransform(newDelta, newDelta);

      // see if it is the closest offset yet
      double distance = newDelta.norm();
      if (distance < SnapTo.getSnapSensitivity() && distance < dist) {
        pSnap = new SubxEllipse(rounded, 10, null);
        delta = newDelta;
        dist = distance;
      }
    }
    if (pSnap != null) {// Only when a grid point was snapped to
      SubxPoint p = pSnap.getCenter();
      alignments.add(XAlignmentMarker.cFactory.create(parent.getCanvas(), pSnap, XAlignmentMarker.Type.BOTH));
      alignments.add(new InfiniteLineAlignmentMarker(parent.getCanvas(), XAlignmentMarker.Type.BOTH, p.y, true));
      alignments.add(new InfiniteLineAlignmentMarker(parent.getCanvas(), XAlignmentMarker.Type.BOTH, p.x, false));
    }

    if (delta == null) {
      return null;
    }

    SnapTo snap = new SnapTo(delta, false, false);
    return snap;
  }

  public double getPriority() {
    return 10000;
  }

  private SubxPoint round(XCanvas canvas, SubxPoint pt) {
    return new SubxPoint(round(canvas.getGridSize(), pt.x()), round(canvas.getGridSize(), pt.y()));
  }

  private double round(int spacing, int x) {
    // Integer division rounds half up for non-negative values: with spacing 10, 14 gives
    // (19/10)*10 = 10 and 15 gives 20.
    return ((x + spacing / 2) / spacing) * spacing;
  }
}
