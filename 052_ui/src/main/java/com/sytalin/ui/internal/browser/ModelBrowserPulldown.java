/*
 * Pulldown that shows the model document's browser tree in a popup tied to a model frame. showHide
 * records the frame and toggles the popup. It then copies the main model browser's lead selection
 * into this tree by finding the node with the same full name. Changing this tree's selection
 * pushes the last selected node back to the main browser. A double click on a view node's row
 * hides the popup. UIs for nodes are created on demand and cached per node.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.api.browser.QModelBrowserUISelection;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.sytalin.ui.iapi.browser.QInternalBrowserTreeNodeUI;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.iapi.swing.AbstractTreePulldown;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ModelBrowserPulldown extends AbstractTreePulldown implements QHasModelBrowserTree {
	private BrowserTreeModel adapter;
	private ModelFrame modelframe;
	private BrowserSelection selection;

	public void handleMouseEvent(MouseEvent e) {
		if (e.getSource().equals(tree)) {
			// Only a double click inside a row's bounds on a view node hides the popup. Checking
			// for MOUSE_CLICKED ignores the press and release events of the same gesture.
			if (e.getClickCount() == 2) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path == null)
					return;

				QModelDocumentNode selected = (QModelDocumentNode) path.getLastPathComponent();

				if (tree.getPathBounds(path).contains(e.getPoint()) && e.getID() == MouseEvent.MOUSE_CLICKED
						&& selected instanceof QViewNode)
					hide();
			}
		}
	}

	public void showHide(Component src, ModelFrame modelFrame) {
		// The frame is stored before showing because createTree builds the tree model from
		// modelframe.
		modelframe = modelFrame;
		super.showHide(src);
		{
			QModelDocumentNode node = null;
			if (getModelBrowser() != null) {
				node = getModelBrowser().getBrowserSelection().getLeadSelectedNode();
			}
			if (node != null) {
				// The lead node belongs to the main browser's tree, so the node with the same full
				// name is looked up under this tree's root, and the selection path is built from
				// this tree's own nodes.
				QModelDocumentNode selected = ((QModelDocumentNode) (tree.getModel()).getRoot()).getDescendantNamed(node.getFullName());
				tree.setSelectionPath(BrowserTreeModel.findPathToRoot(selected));
			}
		}
	}

	protected void resizePane() {
		// The expanded state is set from the root before the pane is sized.
		getBrowserTree().setExpandedState(getBrowserTree().getBrowserTreeModel().getRoot());
		super.resizePane();
	}

	public java.awt.Component getComponent() {
		return modelframe.getRootPane();
	}

	public QInternalModelDocument getModelDocument() {
		return modelframe != null ? modelframe.getModelDocument() : null;
	}

	public QModelBrowserUISelection getBrowserSelection() {
		return selection;
	}

	public void setBrowserSelection(QModelBrowserUISelection selection) {
		// The main browser is updated from this tree's last selected node before the new selection
		// is stored. The cast requires the selection to be a BrowserSelection.
		if (tree.getLastSelectedPathComponent() != null && getModelBrowser() != null) {
			getModelBrowser().setSelectedDocumentNode((QModelDocumentNode) tree.getLastSelectedPathComponent());

		}
		this.selection = (BrowserSelection) selection;

	}

	public ModelFrame getModelFrame() {
		return modelframe;
	}

	HashMap<QModelDocumentNode, QBrowserTreeNodeUI> nodeUIs = new HashMap<QModelDocumentNode, QBrowserTreeNodeUI>();

	/**
	 * When force is false, the method only looks up the cache and may return null. When force is
	 * true, a missing UI is taken from the registry, set up against this pulldown and cached.
	 * Example: the first forced call for a node builds its UI; later calls return that same
	 * instance.
	 */
	public QInternalBrowserTreeNodeUI findUIForDocumentNode(QModelDocumentNode node, boolean force) {
		QInternalBrowserTreeNodeUI ui = (QInternalBrowserTreeNodeUI) nodeUIs.get(node);
		if (ui == null && force) {
			ui = (QInternalBrowserTreeNodeUI) BrowserNodeUIRegistry.instance().getComponentFor(node);
			ui.setup(node, this);
			nodeUIs.put(node, ui);
		}
		return ui;
	}

	private ModelBrowser getModelBrowser() {
		return getModelFrame().getModelBrowser();
	}

	public void setSelectedDocumentNode(QModelDocumentNode node) {
		getBrowserTree().selectNode(node);
	}

	public ModelBrowserTree getBrowserTree() {
		return (ModelBrowserTree) tree;
	}

	protected JTree createTree() {
		// The model comes from the current frame's document, so modelframe must be set before the
		// tree is created.
		adapter = new BrowserTreeModel(modelframe.getModelDocument());
		ModelBrowserTree tree = new ModelBrowserTree(adapter, this);
		tree.setDragEnabled(false);
		tree.setEditable(false);

		// The handler is created for its effect on the tree and is not kept; selection is assigned
		// right after it.
		new ModelBrowser.SelectionHandler(this, tree, true);
		selection = new BrowserSelection(this);
		// Only one node can be selected at a time, which keeps the lead node the one that is
		// mirrored.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		return tree;
	}
}
