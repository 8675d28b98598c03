package com.dornelix.document.ui.api;

/** Encapsulates handling of a close document operation on a document.
 */
public interface XDocumentCloseHandler
{
    /** Closes the document.
     * @return true if closeDocument has not yet finished processing, so that the caller should suspend completion of the close operation, or false if closeDocument is now complete.
     */
    public boolean closeDocument(XDocumentFrame doc);
}
