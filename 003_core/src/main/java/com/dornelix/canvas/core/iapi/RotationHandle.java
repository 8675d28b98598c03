/*
 * Implements a control handle that rotates its owner while it is dragged. The pivot is the center
 * of the owner's bounds, captured once at construction. Each drag step maps the pointer through
 * the owner's from-canvas transform and measures its angle around that pivot. It then adds the
 * current rotation and writes the result back. When constrainAspect is set, the angle is snapped
 * through GeometryUtilities.snapToMultipleOf with a step of π/4.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHasRotation;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.List;

public class RotationHandle extends AbstractControlHandle {

	/**
	 * Fixed at construction; a later change to the owner's bounds does not move this pivot.
	 */
	private SubxPoint centroid;
	
	public RotationHandle(XCanvasObject ownerParam, SubxPoint ownerPointParam) {
		super(ownerParam, ownerPointParam, true);
		centroid = ownerParam.getObjectBounds().getCenter();
	}

	public IHandle.IDrag drag() {
		return new IHandle.DragAdapter() {
			@Override public void canvasDrag(SubxPoint toPoint, boolean constrainAspect, List<XAlignmentMarker> alignments) {
				IHasRotation.SingleMutable rotatable = (IHasRotation.SingleMutable) ObjectUtilities.cast(owner);
				SubxPoint pt = SubxPoint.convert(toPoint);
				owner.getFromCanvasTransform().transform(pt, pt);
				// atan2(dx, centroidY − y) measures the angle from the direction of decreasing y
				// toward +x. E.g. a point directly to the right of the centroid gives π/2, and a
				// point with the same x but smaller y gives 0.
				double theta = Math.atan2(pt.getX() - centroid.getX(), centroid.getY() - pt.getY());
				// The owner's current rotation is added to the measured angle before the result is
				// stored.
				theta += rotatable.getRotation().getRadians();
				Angle angle = Angle.createFromRadians(theta);
				if (constrainAspect) {
					angle = Angle.createFromRadians(GeometryUtilities.snapToMultipleOf(theta, Math.PI / 4.0));
				}
				rotatable.setRotation(angle);
			}
		};
	}

	/**
	 * Casts without a check, so the owner must implement IHasRotation.SingleMutable.
	 */
	@Override public boolean isShowHandle() {
		return ((IHasRotation.SingleMutable) getOwner()).canSetRotation();
	}

}
