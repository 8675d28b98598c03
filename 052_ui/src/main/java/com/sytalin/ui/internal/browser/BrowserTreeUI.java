/*
 * Tree UI for the model browser. A left click with the menu shortcut key toggles selection. A
 * custom layout cache makes each row's bounds reach the tree's right edge and skips structure
 * changes for nodes that have no path to the root.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.plaf.SubxTreeUI;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;
import javax.swing.tree.VariableHeightLayoutCache;

public class BrowserTreeUI extends SubxTreeUI {
	@Override
	protected AbstractLayoutCache createLayoutCache() {
		return new WideVariableLayoutCache();
	}

	@Override
	protected boolean isToggleSelectionEvent(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e) && KeyboardUtilities.isMenuShortcutKey(e)) {
			return true;
		}
		return false;
	}

	// Layout cache whose row bounds stretch to the full width of the tree
	private class WideVariableLayoutCache extends VariableHeightLayoutCache {
		public void treeStructureChanged(TreeModelEvent e) {

			if (tree != null) {
				// The node at the end of the event path is mapped through findPathToRoot. When
				// that returns null, the cache is not told of the change.
				TreePath path = e.getTreePath();

				path = BrowserTreeModel.findPathToRoot((QModelDocumentNode) path.getLastPathComponent());

				if (path != null)
					super.treeStructureChanged(e);
			}
		}

		public Rectangle getBounds(TreePath path, Rectangle placeIn) {
			placeIn = super.getBounds(path, placeIn);
			if (placeIn != null) {
				// Example: a row starting at x=40 in a tree 300 pixels wide gets width 260, so its
				// bounds end at the tree's right edge.
				placeIn.width = tree.getWidth() - placeIn.x;
			}
			return placeIn;
		}
	}
}
