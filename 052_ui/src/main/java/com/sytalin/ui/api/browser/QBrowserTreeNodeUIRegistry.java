/*
 * Registry of browser tree node UI extensions that adds a lookup of the UI component for a given
 * document node.
 */
package com.sytalin.ui.api.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;

public interface QBrowserTreeNodeUIRegistry extends XExtensionRegistry<QBrowserTreeNodeUI>
{
    public QBrowserTreeNodeUI getComponentFor(QModelDocumentNode node);
}
