/*
 * Model browser that also supports finding, a splitter position as a double, and selections looked
 * up by string id.
 */
package com.sytalin.ui.iapi.browser;

import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.ui.api.browser.QModelBrowser;
import com.dornelix.general.ui.api.selection.ISelection;

public interface QInternalModelBrowser extends QHasModelBrowserTree, QModelBrowser, QFindable {
double getSplitterPosition();
void setSplitterPosition(double position);
ISelection getSelection(String id);
}
