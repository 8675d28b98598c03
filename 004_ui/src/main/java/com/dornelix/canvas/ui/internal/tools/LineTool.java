/*
 * Builds a multi-point line interactively inside one undoable transaction. The first press begins
 * the transaction, creates a line of the chosen type, adds it to the model and gives it its first
 * point. Each later press sets a flag so the next mouse move appends a point. Moves in between
 * only replace the last point, which follows the snapped cursor. A double press, or a press on a
 * point that must end the line, marks the end; the following click commits or aborts and hands
 * control back to the canvas component.
 */
package com.dornelix.canvas.ui.internal.tools;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.iapi.snaps.SnapDelta;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.AbstractTransactionalTool;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Tool that creates line objects of a given type.
 */
public class LineTool extends AbstractTransactionalTool {

    /**
     * Passed to the line factory each time a new line is started.
     */
    private XLine.Type lineType;

    private XInternalLine line;

    /**
     * True until the first press of a drawing has created the line; pushed() sets it back so the
     * next drawing starts a fresh line.
     */
    private boolean first = true;

    /**
     * Set by each press so that the next move appends a point instead of moving the current last
     * one.
     */
    private boolean addNewPoint = false;

    /**
     * Create a new instance with the given line type.
     */
    public LineTool(XCanvasParentUI parent, XLine.Type type) {
        super(parent);
        lineType = type;
    }

    @Override
    public void pushed() {
        super.pushed();
        first = true;
    }

    /**
     * Return the anchor at the given position, or a new linepoint if there is none.
     */
    protected AbstractLinePoint getLinePoint(Point point) {
        // Reuses an anchor under the cursor when the canvas finds one for this line; otherwise it
        // makes a new point at the cursor converted to model coordinates.
        AbstractLinePoint lp = (AbstractLinePoint) parent.getCanvasUI().getAnchor(SubxPoint.convert(point), line);
        if (lp == null) {
            lp = line.getNewObjectLinePoint(parent.getModel().getFromCanvasTransform().transform(SubxPoint.convert(point)));
        }

        return lp;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        if (first) return;

        // The cursor is converted in place to model coordinates so snapping runs in the same space
        // as the line's parent.
        SubxPoint original = SubxPoint.convert(e.getPoint());
        line.getParent().getFromCanvasTransform().transform(original, original);
        List<SnapFrom> snaps = SnapFrom.singleton(original, SnapFrom.Type.LINE);
        // Passing the line being drawn to the snap call lets it leave that line out of the snap
        // targets.
        List<XCanvasObject> linelist = CollectionUtilities.singletonList(line);
        SnapDelta delta = line.getParent().snapDelta(snaps, linelist, false);
        parent.getCanvasUI().setAlignmentMarkers(delta.getAlignmentMarkers());
        // The snap delta is added to the raw event point, so the result is in canvas coordinates
        // again.
        SubxPoint snappedPoint = delta.add(e.getPoint());
        // Moves within 3 pixels of the last point are ignored; for example, a last point at
        // (10,10) and a snapped cursor at (12,11) are about 2.2 apart, so nothing changes.
        if (snappedPoint.distance(line.getCanvasAnchorPoint(line.getNumberOfPoints() - 1)) < 3) return;
        AbstractLinePoint lp = getLinePoint(snappedPoint.toPoint());

        if (addNewPoint) {
            line.addLinePoint(lp);
            addNewPoint = false;
        }
        else {
            line.setLastLinePoint(lp);
        }
    }

    private transient boolean end = false;

    @Override
    public void mousePressed(MouseEvent e) {
        // The second press of a double click only marks the end and adds no point.
        end = e.getClickCount() == 2;
        if (!end) {
            if (first) {
                begin(Messages.getString("LineTool_UndoName")); //$NON-NLS-1$
                line = XInternalLine.cFactory.create(lineType);
                parent.getModel().addCanvasObject(line);
                line.addLinePoint(getLinePoint(e.getPoint()));
                first = false;
            }
            else {
                // Pressing on a point that must end the line finishes it on the click that
                // follows.
                if (getLinePoint(e.getPoint()).mustEndLine()) end = true;
            }

            addNewPoint = true;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (end) {
            // A line that never got past its first point is aborted instead of being kept.
            if (line.getNumberOfPoints() == 1) abort();
            else
                commit();
            getCanvasComponent().doneWithTool(this);
            e.consume();
        }
    }

    @Override
    protected boolean abortOnEarlyTermination() {
        // Reports to the base tool that early termination should abort the transaction.
        return true;
    }

    /**
     * Return the type of line this instance creates.
     */
    public XLine.Type getLineType() {
        return lineType;
    }

    @Override
    public void commit() {
        // The new line is selected before the base commit closes the transaction.
        parent.getCanvasUI().select(line, false, false);
        super.commit();
    }

}
