/*
 * Drags a page break along one axis and snaps it the way canvas objects snap. The handler works on
 * its own copy of the break. Each drag removes the break at the copy's current location and type
 * from the canvas, moves the copy to the mouse coordinate plus the snap correction, and adds it
 * back. The whole gesture runs inside one transaction.
 */
package com.dornelix.canvas.ui.internal.handler;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.QInternalCanvasPageBreak;
import com.dornelix.canvas.core.iapi.snaps.SnapDelta;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasUI;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.util.Collections;
import java.util.List;

/**
 * The Class PageBreakHandler.
 */
public class PageBreakHandler extends AbstractTransactionalDragHandler {

    /** The canvas ui. */
    XInternalCanvasUI canvasUI;

    /** The page break being dragged */
    QPageBreak pBreak;

    /**
     * Instantiates a new pagebreak handler.
     * @param cUI the cUI
     * @param pBreak the page break to drag
     */
    public PageBreakHandler(XInternalCanvasUI cUI, QPageBreak pBreak) {
        super(((XInternalCanvasObjectUI) cUI).getCanvasComponent());
        this.canvasUI = cUI;
        // The break is cloned so the copy's location can change on each drag while the caller's
        // object keeps its original value; the copy is also the key used to remove the old break.
        this.pBreak = pBreak.clone();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#beginDrag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    @Override
    public void beginDrag(SubxMouseEvent e) {
        super.beginDrag(e);
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#drag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    public void drag(SubxMouseEvent e) {
        canvasUI.getCanvas().removePageBreak(pBreak.getLocation(), pBreak.getType());
        List<XCanvasObject> movers = Collections.emptyList();
        
        // A Horizontal break follows the mouse X coordinate, and any other type follows Y, as isX
        // decides.
        pBreak.setLocation(this.isX() ? e.getX() : e.getY());
        SnapDelta delta = canvasUI.getCanvas()
                .snapDelta(((QInternalCanvasPageBreak) pBreak).getSnapPoints(), movers, false);

        canvasUI.setAlignmentMarkers(delta.getAlignmentMarkers());
        // Only the delta component along the same axis is applied.
        pBreak.move(this.isX() ? delta.getX() : delta.getY());
        canvasUI.getCanvas().addPageBreak(pBreak.getLocation(), pBreak.getType());
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.ui.iapi.IDragHandler#endDrag(com.dornelix.general.ui.iapi.swing.SubxMouseEvent)
     */
    public void endDrag(SubxMouseEvent e) {
        canvasUI.clearAlignments();
        super.endDrag(e);
    }
    
    public boolean isX(){
        if (pBreak.getType() == QPageBreak.Type.Horizontal){
            return true;
        }
        else return false;
    }

    @Override
    protected String getTransactionName() {
        // The undo name is a fixed localized message, not one supplied by the caller.
        return Messages.getString("PageBreakHandler_UndoName");
    }
}
