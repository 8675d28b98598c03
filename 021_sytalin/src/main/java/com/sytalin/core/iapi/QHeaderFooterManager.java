/*
 * Contract for a document's print headers and footers, kept as two separate sequences that support
 * the same enumerate, initialize, create and remove operations, plus access to an XUndoManager.
 */
package com.sytalin.core.iapi;

import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;

import java.util.Iterator;

public interface QHeaderFooterManager
{
    Iterator<SubxHeaderFooter> getHeaders();
    void initializeHeaders();
    SubxHeaderFooter createHeader();
    void removeHeader(SubxHeaderFooter header);
    Iterator<SubxHeaderFooter> getFooters();
    void initializeFooters();
    SubxHeaderFooter createFooter();
    void removeFooter(SubxHeaderFooter footer);
    XUndoManager getUndoManager();
}
