package com.dornelix.canvas.core.internal.snaps;

import com.dornelix.canvas.core.api.IHasSnapPoints;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.AlignmentMarker;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.canvas.core.iapi.snaps.ISnapCalculator;
import com.dornelix.canvas.core.iapi.snaps.SnapTo;
import com.dornelix.canvas.core.iapi.spline.LineSpline;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;

/**
 *  Snaps moving points to the snap points of peer objects and produces alignment markers.
 */
public class PointSnapCalculator implements ISnapCalculator
{
    public static final int cGap = 5;
    public static final int cOverlap = 10;
    public static final int cMidLine = 40;  //length of line drawn in center of static alignment
    /**
     * 40 / 2 = 20. This is half the center tick, so each tick spans its midpoint plus and minus
     * 20.
     */
    private static final int midLineOffset = cMidLine / 2;  //start or end point
    /**
     * 20 + 5 = 25. The adjoining segments stop 5 short of each tick, which leaves a visible gap.
     */
    private static final int midGapOffset = midLineOffset + cGap;  //variable offset from static point

	private static final double priority = 100.0;

	/**
	 * Find a move alignment based on snapping off of given rectangles.
	 * @param fromPoints points that are snapped from
	 * @param parent parent
	 * @return offset from points
	 */
	@Override
	public SnapTo getDelta(List<? extends SnapFrom> fromPoints, List<? extends XCanvasObject> movers, XCanvasParent parent,
			List<XAlignmentMarker> alignments, boolean resize)
	{
        // This returns before the marker list is cleared, so with point snapping off the caller's
        // alignments are left as they were.
        if (!((XInternalCanvas)parent.getCanvas()).isPointSnapOn())
            return null;

		// Starting at Double.MAX_VALUE lets any candidate within snap sensitivity win. An axis
		// that never matches is reset to 0 below.
		SubxPoint delta = SubxPoint.MAX.clone();
		SubxPoint dAbs = delta.clone();
		alignments.clear();

		LineSpline hLine = null, vLine = null;
		SubxRectangle hBounds = null, vBounds  = null,
                hOriginBounds = null, vOriginBounds = null;

		// Targets come only from peers that implement IHasSnapPoints. Each peer appends its points
		// to this list.
		List<SnapFrom> allStaticPoints = CollectionUtilities.createArrayList();
		//allow objects to specify their own points to snap to
		for (IHasSnapPoints snapper : CollectionUtilities.getCollectionAs(
                ((XInternalCanvasParent)parent).findPeers(movers), IHasSnapPoints.class))
		{
			snapper.getSnapPoints(null, null, allStaticPoints);
		}

		for (SnapFrom staticPoint : allStaticPoints) {
			for (SnapFrom fromPoint : fromPoints)
			{
				// Skip mid points and, when resizing, special or resize points.
				if (shouldSkip(fromPoint, resize) || shouldSkip(staticPoint, false))
					continue;

				SubxPoint d = staticPoint.subtract(fromPoint);
				SubxPoint abs = d.abs();

				// On an equal x distance, the candidate nearer in y wins, measured by the current
				// vLine length. dAbs holds the stored delta, which may be doubled, so later
				// candidates compare against that.
				if (abs.x < SnapTo.getSnapSensitivity() &&
					(abs.x < dAbs.x ||  (abs.x == dAbs.x && abs.y < vLine.length()) ))
				{
					// The guide runs vertically at the static x, from the mover's y to the static
					// point, so its length is the y distance.
					vLine = new LineSpline(new SubxPoint(staticPoint.x, fromPoint.y), staticPoint);
					vBounds = staticPoint.getBounds();
					delta.x = d.x;
					// During a resize a center point moves half as far as the dragged edge, so the
					// delta is doubled. For example, a center 3 px off gives 6.
					if (resize && fromPoint.isCenter())
						delta.x *= 2;
					dAbs.x = Math.abs(delta.x);
					hOriginBounds=fromPoint.getBounds();
				}

				// The same rule applies on the other axis: an equal y distance goes to the
				// candidate nearer in x, via the hLine length.
				if (abs.y < SnapTo.getSnapSensitivity() &&
					(abs.y < dAbs.y ||  (abs.y == dAbs.y && abs.x < hLine.length()) ))
				{
					hLine = new LineSpline(new SubxPoint(fromPoint.x, staticPoint.y), staticPoint);
					hBounds = staticPoint.getBounds();
					delta.y = d.y;
					if (resize && fromPoint.isCenter())
						delta.y *= 2;
					dAbs.y = Math.abs(delta.y);
					vOriginBounds=fromPoint.getBounds();
				}
			}
		}

		// No target was within sensitivity on this axis, so there is no movement along it.
		if (delta.x == Double.MAX_VALUE) delta.x = 0.0;
		if (delta.y == Double.MAX_VALUE) delta.y = 0.0;

		SnapTo snap = new SnapTo(delta, false, false);

		// Add alignment lines if needed.
		if (hLine != null) {
			// An hLine sets the vertical flag and produces VERTICAL markers. The vLine case below
			// is the mirror, pairing with hOriginBounds and HORIZONTAL.
			snap.setVertical(true);
            // The origin bounds are shifted by the snap delta so the markers are drawn where the
            // mover will end up.
            vOriginBounds.x += delta.x;
            vOriginBounds.y += delta.y;
			addAlignmentMarkers(parent, alignments, hLine.getEnd(), vOriginBounds, hBounds, XAlignmentMarker.Type.VERTICAL);
		}
		if (vLine != null) {
			snap.setHorizontal(true);
            hOriginBounds.x += delta.x;
            hOriginBounds.y += delta.y;
			addAlignmentMarkers(parent, alignments, vLine.getEnd(), hOriginBounds, vBounds, XAlignmentMarker.Type.HORIZONTAL);
		}

		// Return null if neither flag is set (horizontal or vertical).
		return snap.isNeither() ? null : snap;
	}

	/**
	 * Determines if this snap point should be skipped for the calculation.
	 *
	 * @param snap snap point
	 * @return true if it should be skipped, false othterwise
	 */
	private boolean shouldSkip(SnapFrom snap, boolean resize)
	{
		// Mid points never snap. Static points are tested with resize false, so for them only this
		// rule applies.
		if (snap.isMid())
			return true;

		if (resize && (snap.isSpecial() || snap.isResize()))
			return true;

		return false;
	}

	/**
	 * Add alignement marker points at the given location along the given spline.
	 * @param parent parent
	 *
	 * @param list list into which to add markers
	 * @param pt location along spline at which to add markers
	 * @param source rect where snap came from
	 * @param destination rect we snapped to
	 * @param type markers of type marker.
	 */
	private void addAlignmentMarkers(XCanvasParent parent, List<XAlignmentMarker> list, SubxPoint pt,
				SubxRectangle source, SubxRectangle destination, XAlignmentMarker.Type type)
	{
        // Markers run across the guide: along Y at pt.x for HORIZONTAL, along X at pt.y for
        // VERTICAL.
        double fromMin=0, fromMax=0, toMin=0, toMax=0, hv=0;

        if (type==XAlignmentMarker.Type.HORIZONTAL) {
            hv=pt.x;
            fromMin=source.getMinY();
            fromMax=source.getMaxY();
            toMin=destination.getMinY();
            toMax=destination.getMaxY();
        } else if (type==XAlignmentMarker.Type.VERTICAL) {
            hv=pt.y;
            fromMin=source.getMinX();
            fromMax=source.getMaxX();
            toMin=destination.getMinX();
            toMax=destination.getMaxX();
        }

        //offset of middle line from center point
        double midFrom=(fromMin+fromMax)/2, midTo=(toMin+toMax)/2;
        int midOffset=midGapOffset;
        // This builds five segments from source to destination, reaching 10 past the outer edges,
        // with a 40-long tick on each center and 5-wide gaps around it. For example, source 0..100
        // and destination 200..300 give -10..25, 30..70, 75..225, 230..270 and 275..310.
        double startOfLine = midFrom<midTo ? fromMin-cOverlap : fromMax+cOverlap;
        int centerOffsetFrom=midFrom<midTo ? midOffset*1 : midOffset*-1;
        int centerOffsetTo=midFrom>midTo ? midOffset*-1 : midOffset*1;
        double endOfLine = midFrom>midTo ? toMin-cOverlap : toMax+cOverlap;

		LineSpline firstFrom, midFrom_, beforeLine, midTo_, lastTo;

        // Any type other than HORIZONTAL is drawn along X here.
        if (type==XAlignmentMarker.Type.HORIZONTAL) {
            firstFrom=new LineSpline(hv, startOfLine, hv, midFrom-centerOffsetFrom);
            midFrom_=new LineSpline(hv, midFrom-midLineOffset, hv, midFrom+midLineOffset);
            beforeLine=new LineSpline(hv, midFrom+centerOffsetFrom, hv, midTo-centerOffsetTo);
            midTo_=new LineSpline(hv, midTo-midLineOffset, hv, midTo+midLineOffset);
            lastTo=new LineSpline(hv, midTo+centerOffsetTo, hv, endOfLine);

        } else {
            firstFrom=new LineSpline(startOfLine,hv, midFrom-centerOffsetFrom, hv);
            midFrom_=new LineSpline(midFrom-midLineOffset, hv, midFrom+midLineOffset, hv);
            beforeLine=new LineSpline(midFrom+centerOffsetFrom, hv, midTo-centerOffsetTo, hv);
            midTo_=new LineSpline(midTo-midLineOffset, hv, midTo+midLineOffset, hv);
            lastTo=new LineSpline(midTo+centerOffsetTo, hv, endOfLine, hv);

        }

        // The segments are appended in order from source to destination.
        list.add(AlignmentMarker.cFactory.create(parent, firstFrom, type));
        list.add(AlignmentMarker.cFactory.create(parent, midFrom_, type));
        list.add(AlignmentMarker.cFactory.create(parent, beforeLine, type));
        list.add(AlignmentMarker.cFactory.create(parent, midTo_, type));
        list.add(AlignmentMarker.cFactory.create(parent, lastTo, type));
	}

	/**
	 * Fixed at 100, whereas NullSnapCalculator reports Double.MAX_VALUE.
	 */
	@Override
	public double getPriority()
	{
		return priority;
	}
}
