/*
 * Geometry helpers for canvas objects. They compose transforms between two objects' coordinate
 * spaces, build snap candidates for an object being moved or resized, and clamp a move so the
 * object's canvas bounds never start at negative coordinates. They also union the bounds of
 * visible objects, build lines and shapes into a parent, and sum rotations up the parent chain.
 * The class has no instance fields, so each method works only from its arguments and the objects
 * it queries.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHasRotation;
import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.XCanvasUtilities;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject.HandleType;
import com.dornelix.canvas.core.internal.Line;
import com.dornelix.canvas.core.internal.Shape;
import com.dornelix.canvas.core.internal.line.CoordinatePoint;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.util.Collection;
import java.util.List;

public class CanvasUtilities implements XCanvasUtilities {
	public static final CanvasUtilities cInstance = new CanvasUtilities();

	/**
	 * The transform returned by to.getFromCanvasTransform() is changed in place and returned.
	 * After concatenation, a point is taken first from 'from' into canvas space and then from
	 * canvas space into 'to'.
	 */
	public SubxAffineTransform getObjectToObjectTransform(XCanvasObject from, XCanvasObject to) {
		SubxAffineTransform t = to.getFromCanvasTransform();
		t.concatenate(from.getToCanvasTransform());
		return t;
	}

	/**
	 * Appends to the caller's list and returns that same list. Points start in object coordinates,
	 * are mapped to parent coordinates, are shifted by the proposed move and are then rounded.
	 * CENTER is always added. With a handle type, the points on the edge opposite the dragged
	 * handle are left out: Bottom drops UPPER_LEFT, UPPER_RIGHT and UPPER_MID. Any other type,
	 * including null, keeps all nine.
	 */
	public List<SnapFrom> getSnapPoints(XCanvasObject object, SubxRectangle newObjectBounds, SubxPoint newLocation, List<SnapFrom> list, XInternalCanvasObject.HandleType type) {
		if (newObjectBounds == null)
			newObjectBounds = object.getObjectBounds();
		if (newLocation == null)
			newLocation = object.getLocation();
		SubxAffineTransform at = object.getToParentTransform();
		SubxPoint offset = newLocation.subtract(object.getLocation());
		// Each midpoint is the average of two corners, e.g. upper-right (100,0) and lower-right
		// (100,50) give (100,25).
		SubxPoint rightMid = newObjectBounds.getUpperRight().add(newObjectBounds.getLowerRight()).getScaled(.5, .5);
		SubxPoint leftMid = newObjectBounds.getUpperLeft().add(newObjectBounds.getLowerLeft()).getScaled(.5, .5);
		SubxPoint upperMid = newObjectBounds.getUpperRight().add(newObjectBounds.getUpperLeft()).getScaled(.5, .5);
		SubxPoint lowerMid = newObjectBounds.getLowerLeft().add(newObjectBounds.getLowerRight()).getScaled(.5, .5);
		
		// Axis-aligned box around the transformed bounds in parent coordinates. It is not shifted
		// by offset, and every SnapFrom carries it.
		SubxRectangle mover = at.createTransformedShape(newObjectBounds).getBounds2D();
		
		list.add(snapFrom(at, newObjectBounds.getCenter(), offset, mover, SnapFrom.Type.CENTER));
		if (type != HandleType.Bottom && type != HandleType.Right && type != HandleType.BottomRight)
			list.add(snapFrom(at, newObjectBounds.getUpperLeft(), offset, mover, SnapFrom.Type.UPPER_LEFT));
		if (type != HandleType.Bottom && type != HandleType.Left && type != HandleType.BottomLeft)
			list.add(snapFrom(at, newObjectBounds.getUpperRight(), offset, mover, SnapFrom.Type.UPPER_RIGHT));
		if (type != HandleType.Top && type != HandleType.Right && type != HandleType.TopRight)
			list.add(snapFrom(at, newObjectBounds.getLowerLeft(), offset, mover, SnapFrom.Type.LOWER_LEFT));
		if (type != HandleType.Top && type != HandleType.Left && type != HandleType.TopLeft)
			list.add(snapFrom(at, newObjectBounds.getLowerRight(), offset, mover, SnapFrom.Type.LOWER_RIGHT));
		if (type != HandleType.Left)
			list.add(snapFrom(at, rightMid, offset, mover, SnapFrom.Type.RIGHT_MID));
		if (type != HandleType.Right)
			list.add(snapFrom(at, leftMid, offset, mover, SnapFrom.Type.LEFT_MID));
		if (type != HandleType.Bottom)
			list.add(snapFrom(at, upperMid, offset, mover, SnapFrom.Type.UPPER_MID));
		if (type != HandleType.Top)
			list.add(snapFrom(at, lowerMid, offset, mover, SnapFrom.Type.LOWER_MID));

		return list;
	}

	private SnapFrom snapFrom(SubxAffineTransform at, SubxPoint objectSnapPoint, SubxPoint offset, SubxRectangle bounds, SnapFrom.Type type) {
		// The order matters: transform to parent space first, add the move offset, and round last.
		return new SnapFrom(at.transform(objectSnapPoint).add(offset).round(), bounds, type);
	}

	/**
	 * Without a parent the location is returned as a copy, unclamped. Otherwise any negative part
	 * of the canvas upper-left is undone. Example with identity transforms: upper-left (10,5) and
	 * a move of (-30,2) give (-20,7), so the correction is (-20,0), and the result moves only
	 * (-10,2), leaving the upper-left at x=0.
	 */
	public SubxPoint getConstrainedLocation(XCanvasObject obj, SubxPoint newLocation) {
		if (obj.getParent() == null)
			return newLocation.clone();

		SubxPoint proposedDelta = newLocation.subtract(obj.getLocation());
		
		// get it with canvas scale and rotation applied
		obj.getParent().getToCanvasTransform().deltaTransform(proposedDelta, proposedDelta);

		SubxPoint proposedCanvasUpLeft = obj.getCanvasBounds().getUpperLeft().add(proposedDelta);
		SubxPoint correctionDelta = new SubxPoint(Math.min(proposedCanvasUpLeft.x, 0), Math.min(proposedCanvasUpLeft.y, 0));	// sets limits
		obj.getParent().getFromCanvasTransform().deltaTransform(correctionDelta, correctionDelta);				// delta goes from canvas back to parent coordinates

		return newLocation.subtract(correctionDelta);
	}

	/**
	 * Unions the canvas-space bounds of the collection, limited to objects that visibleFilter
	 * accepts.
	 */
	public SubxRectangle canvasUnion(Collection<? extends XCanvasObject> collection) {
		return GeometryUtilities.union(collection, new GeometryUtilities.BoundsGetter<XCanvasObject>() {
			public SubxRectangle getBounds(XCanvasObject obj) {
				return obj.getCanvasBounds();
			}
		}, visibleFilter);
	}

	/**
	 * Same as canvasUnion, but uses each object's bounds in its parent's coordinates.
	 */
	public SubxRectangle parentUnion(Collection<? extends XCanvasObject> collection) {
		return GeometryUtilities.union(collection, new GeometryUtilities.BoundsGetter<XCanvasObject>() {
			public SubxRectangle getBounds(XCanvasObject obj) {
				return obj.getParentBounds();
			}
		}, visibleFilter);

	}

	/**
	 * Throws IllegalArgumentException for zero or one point. Only the first and last points may
	 * become object anchors; interior points are always plain coordinates. The parent must be an
	 * AbstractCanvasParent, or the cast fails.
	 */
	public XLine createLine(XCanvasParent parent, XLine.Type type, List<SubxPoint> points) {
		int end = points.size()-1;
		if (end < 1)
			throw new IllegalArgumentException("Must have at least two points in a line");

		AbstractCanvasParent p = (AbstractCanvasParent) parent;
		Line line = new Line(type);
		for(int ct = 0; ct <= end; ct++) {
			SubxPoint point = points.get(ct);
			if (ct == 0 || ct == end) {
				// The parent may return an anchor tied to an object under the point. When it
				// returns null, a fixed coordinate point is used instead.
				XLinePoint linepoint = p.getObjectAnchor(point, line);
				if (linepoint == null)
					linepoint = new CoordinatePoint(point);
				line.addLinePoint((AbstractLinePoint) linepoint);
			} else
				line.addLinePoint(new CoordinatePoint(point));
		}
		// The line is added to the parent only after all its points are in place.
		parent.addCanvasObject(line);
		return line;
	}

	public XShape createShape(XCanvasParent parent, IShapeType type, SubxPoint location, SubxDimension size) {
		// The type is copied, so the new shape does not share the caller's IShapeType instance.
		// Size is set before the shape is added to the parent, and location after.
		Shape shape = new Shape(type.copy());
		shape.setSize(size);
		parent.addCanvasObject(shape);
		shape.setLocation(location);
		return shape;
	}

	public boolean isRotated(XCanvasObject obj) {
		// Uses the summed rotation, so rotations that cancel along the chain, such as 30 and -30
		// degrees, count as not rotated.
		if (getCanvasRotation(obj).getDegrees() != 0)
			return true;
		return false;
	}

	/**
	 * Walks from obj up through each parent and adds the rotation of every level that implements
	 * IHasRotation.Single. A null obj yields the default new Angle().
	 */
	public Angle getCanvasRotation(XCanvasObject obj) {
		Angle angle = new Angle();
		while (obj != null) {
			if (obj instanceof IHasRotation.Single)
				angle = angle.add(((IHasRotation.Single) obj).getRotation());
			obj = obj.getParent();
		}
		return angle;
	}
}
