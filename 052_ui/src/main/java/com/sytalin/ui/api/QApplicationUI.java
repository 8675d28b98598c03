/*
 * Defines the application-level UI contract: one shared instance taken from QInternalApplication,
 * plus access to the document application, the last active document frame and the frame for a
 * given document, which can be created on request.
 */
package com.sytalin.ui.api;

import java.util.Optional;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.ui.iapi.QInternalApplication;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.ui.api.XDocumentApplicationUI;

public interface QApplicationUI extends XDocumentApplicationUI
{
    /**
     * A static final field of an interface, so it keeps whatever QInternalApplication.cInstance
     * holds when this interface is initialised.
     */
    public static final QApplicationUI cInstance = QInternalApplication.cInstance;

    /** The application, the same as cInstance */
    public static QApplicationUI getInstance() {
        return cInstance;
    }

    public QModelDocumentApplication getDocumentApplication();

    public QModelDocumentFrame getLastActiveDocument();

    public QModelDocumentFrame getUIForDocument(XDocument document, boolean create);

    /** The frame of an open document, without creating one. */
    public default Optional<QModelDocumentFrame> getUIForDocument(XDocument document) {
        // A null result from the two-argument lookup becomes Optional.empty().
        return Optional.ofNullable(getUIForDocument(document, false));
    }
}
