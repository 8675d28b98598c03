/*
 * Adds a new matrix view to the model document, built from a clone of the projection of the matrix
 * canvas object found in the context. The view's short name is trimmed at the first dash before
 * the rename, and the action is enabled only when the document can accept another view.
 */
package com.sytalin.canvas.ui.internal.actions;

import com.sytalin.canvas.core.api.QMatrixViewCanvasObject;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * This class creates a matrix view based on the contents of a canvas matrix.
 *
 */

public class CanvasCreateMatrixViewAction extends AbstractContextAction {
    public CanvasCreateMatrixViewAction() {
    }

    public void performAction(IActionContext context, XActionEvent event) {
        QMatrixViewCanvasObject viewObject = context.getInterface(QMatrixViewCanvasObject.class);
        if (viewObject != null) {
            // The projection is cloned so the new view does not edit the canvas object's
            // projection.
            QMatrixView view = QMatrixView.cFactory.create(viewObject.getProjection().clone());
            final QModelDocumentFrame frame = ActionUtilities.getModelFrame(context);
            final QModelDocument doc = frame.getModelDocument();

            // The name keeps only the text after the first dash and the character following it:
            // "Sales - Q1" has its dash at index 6, so substring(8) gives "Q1". A trailing dash,
            // as in "A-", is clamped by Math.min to the length and leaves an empty name; a name
            // without a dash is kept.
            String name = view.getShortName();
            int index = name.indexOf('-');
            if (index >= 0)
                name = name.substring(Math.min(index + 2, name.length()));
            final String viewName = name;
            CurrentSession.performInsecurely(new VoidOperation() {
                public void execute() {
                    view.setName(viewName);
                }
            });

            doc.addDocumentView(view);
        }
    }

    /**
     * performAction relies on this check for a non-null frame and document.
     */
    protected boolean isEnabled(IActionContext context) {
        QMatrixViewCanvasObject viewObject = context.getInterface(QMatrixViewCanvasObject.class);
        QModelDocumentFrame frame = ActionUtilities.getModelFrame(context);
        if (viewObject != null && frame != null && frame.getModelDocument().canAddDocumentView()) {
            return true;
        }
        return false;
    }
}
