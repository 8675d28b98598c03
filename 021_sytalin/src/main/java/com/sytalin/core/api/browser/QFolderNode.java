/*
 * Describes a browser folder node that carries comments and an open state. cFactory builds
 * TreeFolder instances.
 */
package com.sytalin.core.api.browser;

import com.sytalin.core.internal.view.browser.TreeFolder;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QFolderNode extends QModelDocumentNode, IHasComments {
	IFactory<QFolderNode> cFactory = new GenericFactory<QFolderNode>(TreeFolder.class);
	void setOpen(boolean openState);
	boolean isOpen();
}
