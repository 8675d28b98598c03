/*
 * Lets the user drag one point of a line. On each drag step, the target is converted from canvas
 * coordinates into the parent's coordinates and offered to the parent as an object anchor. If the
 * dragged point is an endpoint and an anchor is found, that anchor replaces the point on the line.
 * Otherwise the point is turned into a free coordinate point and moved to the snapped location.
 * The handle then follows whichever point now stands in for the original, so later drag steps act
 * on the replacement.
 */
package com.dornelix.canvas.core.iapi.line;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.AbstractControlHandle;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.canvas.core.iapi.snaps.SnapDelta;
import com.dornelix.canvas.core.internal.line.CoordinatePoint;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;

/**
 * LinePointHandle is the default handle to move an endpoint on a line.
 */
public class LinePointHandle
	extends AbstractControlHandle
{
	/**
	 * linepoint
	 */
	protected AbstractLinePoint linepoint;

	/**
	 * Constructor
	 * @param point linepoint
	 * @param owner XCanvasObject
	 */
	public LinePointHandle(AbstractLinePoint point, XCanvasObject owner)
	{
		// The handle starts at the point's canvas intersection.
		super(owner, point.getCanvasIntersection());
		linepoint = point;
	}

    public IHandle.IDrag drag() {
        return new IHandle.DragAdapter(){
            public void canvasDrag(SubxPoint toPoint, boolean constrainAspect, List<XAlignmentMarker> alignments)
            {
                SubxPoint pt = SubxPoint.convert(toPoint);
                // The point is transformed in place into the parent's coordinate space before the
                // anchor lookup and snapping.
                owner.getParent().getFromCanvasTransform().transform(pt,pt);
                AbstractLinePoint newLinePoint = (AbstractLinePoint) owner.getParent().getObjectAnchor(pt,linepoint.getLine());
                if (newLinePoint != null && linepoint.isEndPoint()) {
                    // No alignment markers are kept while the endpoint is attached to an object.
                    alignments.clear();

                    linepoint.getLine().replacePoint(linepoint,newLinePoint);

                    // The handle switches to the new point so that the next drag step replaces or
                    // moves that one.
                    linepoint = newLinePoint;
                } else {
                    // Middle points, and endpoints with no anchor under the cursor, are first
                    // swapped for a coordinate point, which makes the later cast to
                    // CoordinatePoint valid.
                    if (!(linepoint instanceof CoordinatePoint)) {
                        linepoint = linepoint.getLine().replacePointWithCoordinatePoint(linepoint);
                    }

                    List<SnapFrom> snaps = SnapFrom.singleton(pt,SnapFrom.Type.LINE);
                    List<XCanvasObject> movers = CollectionUtilities.singletonList(owner);
                    alignments.clear();

                    // Only the dragged location is snapped, with the owning line as the sole
                    // mover. The resulting markers replace the old ones, and the delta offsets the
                    // new location.
                    SnapDelta delta = owner.getParent().snapDelta(snaps,movers,false);
                    alignments.addAll(delta.getAlignmentMarkers());
                    ((CoordinatePoint) linepoint).setLocation(pt.add(delta));
                }
            }
        };
    }

}
