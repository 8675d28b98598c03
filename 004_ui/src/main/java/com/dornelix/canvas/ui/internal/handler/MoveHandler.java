/*
 * Moves a set of selected canvas objects together with the mouse, snapping the group to nearby
 * snap points. Each object's canvas location is recorded when the handler is built. Every drag
 * adds the mouse offset from the start point to those recorded locations, so each move is computed
 * from the start positions, not from the previous move. Movement starts only once the pointer
 * leaves a small dead zone, and the gesture runs as one transaction named by the caller.
 */
package com.dornelix.canvas.ui.internal.handler;

import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.IHasSnapPoints;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.canvas.core.iapi.snaps.SnapDelta;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MoveHandler handles mouse gesture for moving.
 */
public class MoveHandler extends AbstractTransactionalDragHandler {

    /** The c hysteresis. */
    public static final int cHysteresis = 2;

    /** The selected objects. */
    private List<XCanvasObject> selectedObjects;

    /** The anchors. */
    private List<SubxPoint> anchors;

    /** The anchor. */
    private SubxPoint anchor;

    /** The dragging. */
    private boolean dragging;

    protected String sessionName;

    /**
     * Instantiates a new move handler.
     * @param objects the objects
     * @param comp the comp
     */
    public MoveHandler(List<XCanvasObject> objects, XCanvasComponent comp, String sessionName) {
        super(comp);
        this.sessionName = sessionName;
        selectedObjects = objects;
        // anchors is index-aligned with selectedObjects; both drag methods depend on the same
        // order and size.
        anchors = new ArrayList<SubxPoint>(objects.size());
        for (XCanvasObject ico : selectedObjects) {
            anchors.add(ico.getCanvasLocation());
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#beginDrag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    @Override
    public void beginDrag(SubxMouseEvent e) {
        super.beginDrag(e);
        anchor = e.getPoint();
        dragging = false;
    }

    /**
     * 
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#drag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    public void drag(SubxMouseEvent e) {
        SnapDelta delta = new SnapDelta(e.getPoint()).subtract(anchor);
        // Dead zone: with cHysteresis 2, a delta of (2, -2) leaves dragging false, while (3, 0)
        // sets it; once set, it stays true until endDrag.
        if (Math.abs(delta.x) > cHysteresis || Math.abs(delta.y) > cHysteresis) {
            dragging = true;
        }
        if (dragging) {
            List<SnapFrom> snaps = new ArrayList<SnapFrom>();
            // Snapping works in the parent model of the current tool. Each proposed canvas
            // location is mapped into that parent's space before its snap points are collected.
            XInternalCanvasParent parent = (XInternalCanvasParent) canvas.getCurrentTool()
                    .getParent().getModel();
            for (int c = 0; c < selectedObjects.size(); c++) {
                IHasSnapPoints ihsp = AdaptableUtilities.getInterface(selectedObjects.get(c),
                        IHasSnapPoints.class);
                // Such objects contribute no snap candidates, but drag(SubxPoint) still moves them
                // if they have a location.
                if (ihsp == null) {
                    continue;
                }
                SubxPoint newLocation = anchors.get(c).add(delta);
                parent.getFromCanvasTransform().transform(newLocation, newLocation);
                ihsp.getSnapPoints(null, newLocation, snaps);
            }
            SnapDelta snapDelta = parent.snapDelta(snaps, selectedObjects, false);
            // The snap correction comes back in parent space and is converted to a canvas-space
            // delta, then added to the raw mouse delta.
            parent.getToCanvasTransform().deltaTransform(snapDelta, snapDelta);
            canvas.getCanvasUI().setAlignmentMarkers(snapDelta.getAlignmentMarkers());
            drag(delta.add(snapDelta));
        }
    }

    /**
     * 
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#endDrag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    public void endDrag(SubxMouseEvent e) {
        if (dragging) {
            // A last move to the release point is made only if movement had started, so a click
            // inside the dead zone moves nothing.
            drag(e);
        }
        dragging = false;
        canvas.getCanvasUI().clearAlignments();
        super.endDrag(e);
    }

    /**
     * Drag.
     * @param delta the delta
     */
    private void drag(SubxPoint delta) {
        int ct;
        if (dragging) {
            ct = 0;
            for (XCanvasObject xco : selectedObjects) {
                IHasLocation locatable = xco.getInterface(IHasLocation.class);
                // The index advances before the null check, so anchors stay aligned with
                // selectedObjects even when an object is skipped.
                SubxPoint loc = anchors.get(ct++);
                if (locatable == null) {
                    continue;
                }
                loc = loc.add(delta);
                // Each target is converted from canvas space into that object's own parent space,
                // which may differ from the parent used for snapping.
                locatable.setLocation(xco.getParent().getFromCanvasTransform().transform(loc));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.ui.internal.handler.AbstractTransactionalDragHandler#getTransactionName()
     */
    @Override
    protected String getTransactionName() {
        return sessionName;
    }
}
