/*
 * A user delegate that chooses where a document gets saved, running a save-as dialog seeded with a
 * TemplateDirectorySelector for the likeliest template location. getFileFor uses the delegate's
 * own frame if it has one and otherwise asks the running DocumentUIApplication for a frame showing
 * the document, returning null when neither gives a frame. handleLockedFile accepts locked files
 * without asking when running as the viewer application and otherwise defers to the inherited
 * handling.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.core.iapi.view.SytalinUserDelegate;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.TemplateDirectorySelector;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.UIUserDelegate;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.file.FileLock;

import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * This class is a specialization of the class which implements user interaction
 * within the document framework.
 * 
 */
public class SytalinUIUserDelegate extends UIUserDelegate implements SytalinUserDelegate {

    /**
     * Constructor.
     * 
     * @param frame
     *            The window in which this delegate is running.
     */
    public SytalinUIUserDelegate(ModelFrame frame) {
        super(frame);
    }

    public File getFileFor(XDocument document) {
        XDocumentApplication<?> app = document.getApplication();

        // Template preferences are built from the user preferences of the document's own
        // application.
        QTemplatePreferences templatePrefs = QTemplatePreferences.cFactory.create(app.getUserPreferences());

        // The inherited frame is used first; when it is null, a frame is looked up for the
        // document instead.
        if (frame != null) {
            return ((DocumentUIApplication)frame.getApplication()).runSaveAsDialog(frame, null, new PropertyChangeListener[] {
                new TemplateDirectorySelector(templatePrefs.getLikeliestTemplateLocation()) });
        }
        else {
            XDocumentFrame frame = DocumentUIApplication.runningInstance().getUIForDocument(document, true);
            if (frame != null) {
                return ((DocumentUIApplication)frame.getApplication()).runSaveAsDialog(frame, null, new PropertyChangeListener[] {
                    new TemplateDirectorySelector(templatePrefs.getLikeliestTemplateLocation()) });
            }
        }
        // Without any frame no dialog can run, so null is returned.
        return null;
    }

    /**
     * In the viewer application a locked file is accepted without asking the user.
     */
    public @Override ReturnState handleLockedFile(FileLock fileLock) {
        if (Application.instance().isViewerApplication()) {
            // State OK with value 0 is returned without asking the user.
            return new ReturnState(ReturnState.State.OK, 0);
        }
        else {
            return super.handleLockedFile(fileLock);
        }
    }
}
