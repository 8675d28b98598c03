package com.dornelix.document.ui.iapi;

import com.dornelix.document.ui.api.XDocumentCloseHandler;
import com.dornelix.document.ui.api.XDocumentFrame;

public class DefaultCloseHandler implements XDocumentCloseHandler
{
    /** Returns false, to indicate to the caller that
     * closeDocument has been completed.
     */
    public boolean closeDocument(XDocumentFrame doc)
    {
        // No callback is passed, so the close result is not observed here and false is returned at
        // once.
        doc.closeDocument(null);
        return false;
    }
}
