/*
 * Snaps a single moving object so that its gaps to two non-moving objects become equal, handling
 * each axis separately. getDelta rebuilds the mover's bounds from its snap points. best then tries
 * every pair of other objects in leading-edge order, places the mover before, between or after the
 * pair, and keeps the smallest shift within the snap sensitivity. The winning
 * AlignmentMarkerCalculator for each axis supplies both the shift and a marker that draws the two
 * equal gaps, with arrows and connector lines back to the objects.
 */
package com.dornelix.canvas.core.internal.snaps;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.AlignmentMarker;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.canvas.core.iapi.snaps.ISnapCalculator;
import com.dornelix.canvas.core.iapi.snaps.SnapTo;
import com.dornelix.canvas.core.iapi.spline.LineSpline;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Calculates snapping to gaps of other objects.
 */
public class GapSnapCalculator implements ISnapCalculator {

  public SnapTo getDelta(List< ? extends SnapFrom> snapsFrom, List< ? extends XCanvasObject> movers, XCanvasParent parent,
      List<XAlignmentMarker> alignments, boolean resize) {
    XInternalCanvasParent internalParent = (XInternalCanvasParent) parent;

    // Gap snapping is only attempted for a single mover while the canvas option is on; null means
    // this calculator offers no snap.
    if (!((XInternalCanvasObject) internalParent).getCanvas().isGapSnapOn()) {
      return null;
    }
    if (movers.size() != 1) {
      return null;
    }
    // Candidates are the parent's children other than the movers; best sorts this list in place.
    List<? extends XCanvasObject> statics = internalParent.findInverseList(movers);
    SubxRectangle targetBounds = new SubxRectangle();
    SubxPoint lowerRight = new SubxPoint();
    // The mover's bounds come from its UPPER_LEFT and LOWER_RIGHT snap points; if either type is
    // absent, the default-constructed values are used.
    for (SnapFrom snap : snapsFrom) {
      if (snap.getType() == SnapFrom.Type.UPPER_LEFT) {
        targetBounds.x = snap.x;
        targetBounds.y = snap.y;
      }
      if (snap.getType() == SnapFrom.Type.LOWER_RIGHT) {
        lowerRight = snap;
      }
    }
    targetBounds.width = lowerRight.x - targetBounds.x;
    targetBounds.height = lowerRight.y - targetBounds.y;
    AlignmentMarkerCalculator hCalculator = best(targetBounds, statics, true);
    AlignmentMarkerCalculator vCalculator = best(targetBounds, statics, false);
    if (hCalculator == null && vCalculator == null) {
      return null;
    }
    // Each axis is computed independently; an axis with no match keeps a delta of 0 and has its
    // flag on the SnapTo cleared.
    SnapTo delta = new SnapTo(new SubxPoint(), true, true);
    if (hCalculator != null) {
      hCalculator.setAlignments(parent, alignments);
      delta.x = hCalculator.getDiff();
      if (vCalculator == null) {
        delta.setVertical(false);
      }
    }
    if (vCalculator != null) {
      vCalculator.setAlignments(parent, alignments);
      delta.y = vCalculator.getDiff();
      if (hCalculator == null) {
        delta.setHorizontal(false);
      }
    }
    return delta;
  }

  private AlignmentMarkerCalculator best(SubxRectangle targetBounds, List< ? extends XCanvasObject> statics, boolean horizontal) {
    // The null calculator holds Double.MAX_VALUE as its diff, so the first candidate within
    // sensitivity always beats it; if it survives, null is returned.
    AlignmentMarkerCalculator calc = new NullAlignmentMarkerCalculator();
    Comparator<XCanvasObject> comp = horizontal ? new HorizontalComparator() : new VerticalComparator();
    // Sorting by leading edge makes statics j come no later than i, so inserting the mover by
    // comparing against them keeps the three rectangles in leading-edge order.
    Collections.sort(statics, comp);
    for (int i = 0; i < statics.size(); i++) {
      for (int j = 0; j < i; j++) {
        // The mover is cloned for each pair because getDifference shifts the rectangle it is
        // given, and the shifted copy is what the marker later draws.
        SubxRectangle target = targetBounds.clone();

        LinkedList<SubxRectangle> bounds = new LinkedList<SubxRectangle>();
        bounds.add(statics.get(j).getCanvasBounds());
        bounds.add(statics.get(i).getCanvasBounds());

        int index = 2;
        if (isLess(target, bounds.get(0), horizontal)) {
          bounds.add(0, target);
          index = 0;
        }
        else if (isLess(target, bounds.get(1), horizontal)) {
          bounds.add(1, target);
          index = 1;
        }
        else {
          bounds.add(target);
        }

        double diff = getDifference(bounds, index, horizontal);
        // A pair replaces the current best only if its shift is under the snap sensitivity and
        // strictly smaller in magnitude, so ties keep the earlier pair.
        if (Math.abs(diff) < SnapTo.getSnapSensitivity() && Math.abs(diff) < Math.abs(calc.getDiff())) {
          calc = new AlignmentMarkerCalculator(bounds, diff, horizontal);
        }
      }
    }
    return calc instanceof NullAlignmentMarkerCalculator ? null : calc;
  }

  private boolean isLess(SubxRectangle bounds1, SubxRectangle bounds2, boolean horizontal) {
    return horizontal ? bounds1.x < bounds2.x : bounds1.y < bounds2.y;
  }

  private double getDifference(List<SubxRectangle> bounds, int moveIndex, boolean horizontal) {
    double gap1, gap2;
    if (horizontal) {
      gap1 = bounds.get(1).x - bounds.get(0).x - bounds.get(0).width;
      gap2 = bounds.get(2).x - bounds.get(1).x - bounds.get(1).width;
    }
    else {
      gap1 = bounds.get(1).y - bounds.get(0).y - bounds.get(0).height;
      gap2 = bounds.get(2).y - bounds.get(1).y - bounds.get(1).height;
    }
    // When the mover is in the middle, it shifts by half the gap difference. For example, A at x 0
    // width 10, mover at 15 width 10 and B at 40 width 10 give gaps of 5 and 15, so diff is 5 and
    // the mover at 20 leaves gaps of 10 and 10. At either end the full difference is applied: a
    // mover first in line with gaps 10 and 15 gets diff -5, which widens its gap to 15.
    double diff = moveIndex == 1 ? (gap2 - gap1) / 2 : gap1 - gap2;
    if (horizontal) {
      bounds.get(moveIndex).x += diff;
    }
    else {
      bounds.get(moveIndex).y += diff;
    }
    return diff;
  }

  public double getPriority() {
    return 200;
  }

  private class AlignmentMarkerCalculator {

    private static final int cAlignmentOffset = 10;
    private static final double cSlideValue = 7.0;

    /**
     * Holds the three rectangles in leading-edge order, with the mover already shifted, plus the
     * two gap lines drawn between them.
     */
    private SubxRectangle[] bounds = new SubxRectangle[3];
    private LineSpline[] splines = new LineSpline[2];
    private boolean horizontal;
    private double diff;

    public AlignmentMarkerCalculator(List<SubxRectangle> bounds, double diff, boolean horizontal) {
      this.bounds = bounds.toArray(this.bounds);
      this.horizontal = horizontal;
      this.diff = diff;
    }

    protected AlignmentMarkerCalculator(double diff) {
      this.diff = diff;
    }

    public void setAlignments(XCanvasParent parent, List< ? super XAlignmentMarker> alignments) {

      // The splines must exist before getSplines writes their end coordinates.
      splines[0] = new LineSpline();
      splines[1] = new LineSpline();
      getSplines();

      XAlignmentMarker marker = AlignmentMarker.cFactory.create(parent, horizontal ? XAlignmentMarker.Type.HORIZONTAL
          : XAlignmentMarker.Type.VERTICAL);

      marker.setAlignmentMarkerPaint(Color.GREEN);
      marker.setAlignmentMarkerStroke(new BasicStroke());

      marker.add(splines[0]);
      marker.add(splines[1]);

      // For each of the four gap-line ends, a connector runs from just past the line to the
      // matching object's lower-right coordinate, and two strokes form an arrowhead.
      for (int i = 0; i < 4; i++) {
        marker.add(new LineSpline(getStartPoint(i), getEndPoint(i)));
        marker.add(arrowHalf(i, true));
        marker.add(arrowHalf(i, false));
      }
      alignments.add(marker);
    }

    private SubxPoint getStartPoint(int i) {
      return splineTerminal(i).add(horizontal ? new SubxPoint(0, cSlideValue) : new SubxPoint(cSlideValue, 0));
    }

    private SubxPoint getEndPoint(int i) {
      return horizontal ? new SubxPoint(splineTerminal(i).x, objectAligner(i).y) : new SubxPoint(objectAligner(i).x, splineTerminal(i).y);
    }

    private SubxPoint splineTerminal(int i) {
      return i % 2 == 0 ? splines[i / 2].getStart() : splines[i / 2].getEnd();
    }

    private SubxPoint objectAligner(int i) {
      // Maps ends 0, 1, 2 and 3 to rectangles 0, 1, 1 and 2, so each gap line's ends connect to
      // the two objects that border that gap.
      return bounds[i - i / 2].getLowerRight();
    }

    /**
     * At a start end the arrow strokes go forward along the line and at a finish end they go back;
     * each is tilted half of cSlideValue to one side, as b selects.
     */
    private LineSpline arrowHalf(int i, boolean b) {
      SubxPoint arrowEnd;
      if (i % 2 == 0) {
        arrowEnd = splineTerminal(i).add(arrowOff(i, b));
      }
      else {
        arrowEnd = splineTerminal(i).subtract(arrowOff(i, b));
      }
      return new LineSpline(splineTerminal(i), arrowEnd);
    }

    private SubxPoint arrowOff(int i, boolean b) {
      if (horizontal) {
        return new SubxPoint(cSlideValue / 2, (b ? 1 : -1) * cSlideValue / 2);
      }
      return new SubxPoint((b ? 1 : -1) * cSlideValue / 2, cSlideValue / 2);
    }

    private void getSplines() {
      if (horizontal) {
        splines[0].x2 = bounds[1].x;
        splines[1].x1 = bounds[1].x + bounds[1].width;
        splines[0].x1 = bounds[0].x + bounds[0].width;
        // The second gap line starts at the middle object's far edge and copies the first line's
        // length, so it shows the matched gap; both lines lie cAlignmentOffset past the farthest
        // edge of the three rectangles.
        splines[1].x2 = splines[1].x1 + splines[0].x2 - splines[0].x1;
        splines[0].y2 = splines[0].y1 = splines[1].y1 = splines[1].y2 = maxY() + cAlignmentOffset;
      }
      else {
        splines[0].x2 = splines[0].x1 = splines[1].x1 = splines[1].x2 = maxX() + cAlignmentOffset;
        splines[0].y2 = bounds[1].y;
        splines[1].y1 = bounds[1].y + bounds[1].height;
        splines[0].y1 = bounds[0].y + bounds[0].height;
        splines[1].y2 = splines[1].y1 + splines[0].y2 - splines[0].y1;
      }
    }

    private double maxX() {
      double max = 0;
      for (SubxRectangle rect : bounds)
        if (rect.x + rect.width > max)
          max = rect.x + rect.width;
      return max;
    }

    private double maxY() {
      double max = 0;
      for (SubxRectangle rect : bounds)
        if (rect.y + rect.height > max)
          max = rect.y + rect.height;
      return max;
    }

    public double getDiff() {
      return diff;
    }
  }

  private class NullAlignmentMarkerCalculator extends GapSnapCalculator.AlignmentMarkerCalculator {
    public NullAlignmentMarkerCalculator() {
      super(Double.MAX_VALUE);
    }
  }

  public class VerticalComparator implements Comparator<XCanvasObject> {
    public int compare(XCanvasObject o1, XCanvasObject o2) {
      SubxRectangle b1 = o1.getCanvasBounds();
      SubxRectangle b2 = o2.getCanvasBounds();
      return GapSnapCalculator.this.compare(b1.y, b2.y);
    }
  }

  public class HorizontalComparator implements Comparator<XCanvasObject> {
    public int compare(XCanvasObject o1, XCanvasObject o2) {
      SubxRectangle b1 = o1.getCanvasBounds();
      SubxRectangle b2 = o2.getCanvasBounds();
      return GapSnapCalculator.this.compare(b1.x, b2.x);
    }
  }

  /**
   * Comparators order by leading edge only, returning -1, 0 or 1 from the sign of the difference.
   */
  private int compare(double x1, double x2) {
    return (int) Math.signum(x1 - x2);
  }
}
