/*
 * Drags a single handle of a canvas object. beginDrag opens the base transaction and asks the
 * handle for an IHandle.IDrag. Each drag then forwards the clamped mouse point and the Control-key
 * state to that IDrag. endDrag finishes the IDrag, clears the alignments and commits. The
 * alignments list is passed to the IDrag on every move and painted by paintInDragLayer.
 */
package com.dornelix.canvas.ui.internal.handler;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.AlignmentMarker;
import com.dornelix.canvas.ui.api.IDragLayerPainter;
import com.dornelix.canvas.ui.api.IHandleUI;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Graphics2D;
import java.util.List;

/**
 * The Class DragHandler for handle dragging move.
 */
public class DragHandler extends AbstractTransactionalDragHandler implements IDragLayerPainter {

    /** The handle. */
    IHandleUI handle;

    /** The drag. */
    IHandle.IDrag drag;

    /** The alignments. */
    protected List<XAlignmentMarker> alignments = CollectionUtilities.createArrayList();

    /**
     * Instantiates a new drag handler.
     *
     * @param point
     *            the point
     * @param comp
     *            the comp
     */
    public DragHandler(IHandleUI point, XCanvasComponent comp) {
        super(comp);
        handle = point;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#beginDrag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    @Override
    public void beginDrag(SubxMouseEvent e) {
        super.beginDrag(e);
        // The IDrag is fetched per gesture, so drag and endDrag rely on beginDrag having run
        // first; before that, drag is null.
        drag = handle.getHandle().drag();
        drag.beginDrag(e.getPoint());
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#drag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    public void drag(SubxMouseEvent e) {
        // Repaints the marker area before and after the move so old markers are erased and new
        // ones drawn; the canvas bounds are mapped to glass-pane coordinates first.
        canvas.repaint(canvas.getToGlassPaneTransform()
                .createTransformedShape(AlignmentMarker.getCanvasBounds(alignments)).getBounds());
        // Negative coordinates are clamped to zero, so (-5, 12) becomes (0, 12) before the point
        // reaches the IDrag.
        if (e.getX() < 0 || e.getY() < 0) {
            int x = Math.max(e.getX(), 0);
            int y = Math.max(e.getY(), 0);
            e = UIUtilities.convertMouseEvent(e, null, new SubxPoint(x, y));
        }
        drag.canvasDrag(e.getPoint(), (e.isControlDown()), alignments);
        canvas.repaint(canvas.getToGlassPaneTransform()
                .createTransformedShape(AlignmentMarker.getCanvasBounds(alignments)).getBounds());
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#endDrag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    public void endDrag(SubxMouseEvent e) {
        drag.endDrag();
        // The IDrag is ended before super.endDrag commits, so its final changes belong to the same
        // undo step.
        canvas.getCanvasUI().clearAlignments();
        super.endDrag(e);

    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.ui.iapi.IDragLayerPainter#paintInDragLayer(java.awt.Graphics2D)
     */
    public void paintInDragLayer(Graphics2D g) {
        for (XAlignmentMarker marker : alignments) {
            ((AlignmentMarker) (Object) marker).paint(g, canvas.getVisibleBounds());
        }
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.ui.internal.handler.AbstractTransactionalDragHandler#getTransactionName()
     */
    @Override
    protected String getTransactionName() {
        // The undo entry's name comes from the handle UI.
        return handle.getDragUndoName();
    }
}
