/*
 * A browser tree node that exposes a QDocumentView. cFactory, named BrowserViewNode, creates
 * ViewNode instances.
 */
package com.sytalin.core.api.browser;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.internal.view.browser.ViewNode;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QViewNode extends QModelDocumentNode {
    public static IFactory<QViewNode> cFactory = new GenericFactory<QViewNode>("BrowserViewNode", ViewNode.class);

    QDocumentView getViewModel();
}
