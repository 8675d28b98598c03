package com.sytalin.ui.iapi.browser;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.ui.iapi.swing.SubxDraggableTreeModel;

/**
 * A draggable tree model whose root is a single model document.
 */
public interface QBrowserTreeModel extends SubxDraggableTreeModel {
/**
 * @return Returns the root document of the tree
 */
QModelDocument getModelDocument();

}
