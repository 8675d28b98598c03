/*
 * Removes each selected matrix canvas object from whatever vertical and horizontal snap glue it
 * belongs to. The action is enabled only when at least one selected matrix is glued in either
 * direction; other selected objects are ignored.
 */
package com.sytalin.canvas.ui.internal.actions;

import com.sytalin.canvas.core.iapi.MatrixSnapGlue;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

import java.util.List;

public class ProjectionUnsnapAction extends AbstractTypedContextAction<XCanvasSelection> {

    public ProjectionUnsnapAction() {
        super(XCanvasSelection.class);
    }

    @Override
    protected void performAction(XCanvasSelection selection, IActionContext context, XActionEvent event) {
        List<QInternalMatrixCanvasObject> matrices = getMatrices(selection);
        for (QInternalMatrixCanvasObject object : matrices) {
            // The argument true asks for the vertical glue and false for the horizontal one,
            // matching the flag ProjectionSnapAction passes; a matrix can be in both, so each is
            // checked and removed on its own.
            MatrixSnapGlue glue = object.getMatrixSnapGlue(true);
            if (glue != null) {
                glue.removeMatrixCanvasObject(object);
            }
            glue = object.getMatrixSnapGlue(false);
            if (glue != null) {
                glue.removeMatrixCanvasObject(object);
            }
        }
    }

    @Override
    protected boolean isEnabled(XCanvasSelection selection) {
        return canUnSnap(selection);
    }

    /**
     * Unlike the snap action, no sorting is needed here because each matrix is handled on its own.
     */
    List<QInternalMatrixCanvasObject> getMatrices(XCanvasSelection selection) {
        List<QInternalMatrixCanvasObject> matrices = CollectionUtilities.createArrayList();
        for (XCanvasObject object : selection.getSelectedCanvasObjects()) {
            if (object instanceof QInternalMatrixCanvasObject) {
                matrices.add((QInternalMatrixCanvasObject) object);
            }
        }
        return matrices;
    }

    /**
     * Returns true at the first selected matrix that has glue in either direction; an empty list
     * or a list with no glued matrix gives false.
     */
    protected boolean canUnSnap(XCanvasSelection selection) {
        List<QInternalMatrixCanvasObject> matrices = getMatrices(selection);
        if (matrices.size() > 0) {
            for (QInternalMatrixCanvasObject object : matrices) {
                if (object.getMatrixSnapGlue(true) != null || object.getMatrixSnapGlue(false) != null) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
