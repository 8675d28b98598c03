/*
 * Save As for model documents, with the same enablement as ModelDocSaveAction. The saveAs call
 * gets one TemplateDirectorySelector listener, built from the user template location in the
 * template preferences.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.ui.internal.TemplateDirectorySelector;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.internal.actions.DocSaveAsAction;

import java.beans.PropertyChangeListener;

public class ModelDocSaveAsAction extends DocSaveAsAction {

    public void performAction(XDocumentFrame target) {
        // Preferences are read on each run, so the current user template location is used.
        QTemplatePreferences templatePreferences = QTemplatePreferences.getPreferences();
        target.saveAs(null, new PropertyChangeListener[] {new TemplateDirectorySelector(templatePreferences.getUserTemplateLocation())});
    }

    protected boolean isEnabled(XDocumentFrame target) {
        QInternalModelDocument doc = (QInternalModelDocument) target.getDocument();
        return doc != null && doc.canSave();
    }
}
