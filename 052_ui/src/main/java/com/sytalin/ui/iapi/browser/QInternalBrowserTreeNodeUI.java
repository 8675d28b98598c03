/*
 * Node UI contract adding the setup call that binds a node to its browser.
 */
package com.sytalin.ui.iapi.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;

public interface QInternalBrowserTreeNodeUI extends QBrowserTreeNodeUI {
void setup(QModelDocumentNode node, QHasModelBrowserTree browser);
QHasModelBrowserTree getModelBrowser();
}
