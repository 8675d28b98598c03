/*
 * Saves the frame's document, passing null to save, and is enabled only when there is a document
 * that reports it can be saved.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.api.actions.AbstractDocAction;

public class ModelDocSaveAction extends AbstractDocAction {

    @Override
    protected boolean isEnabled(XDocumentFrame target) {
        // A null document passes the cast and disables the action.
        QInternalModelDocument doc = (QInternalModelDocument) target.getDocument();
        return doc != null && doc.canSave();
    }

    public void performAction(XDocumentFrame target) {
        target.save(null);
    }

}
