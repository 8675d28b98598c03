/*
 * Wraps the list of document nodes picked in the model browser tree and turns editing, printing,
 * ordering and view commands into operations on those nodes, on the document and on the views they
 * hold. Most commands come in pairs: a can... check that reads the current list and permissions,
 * and a do... method that usually re-runs the check before it acts. New selections are derived
 * from old ones: createByModifyingSelection copies the list, removes nodes, then inserts added
 * nodes at their tree position through addInOrder. Move, shift and delete operations edit the tree
 * through parent nodes and then push the resulting selection back to the browser's JTree. Many
 * checks go through getSelectedDocumentViews, which filters the selected view nodes by view type.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.QHasProjection;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.sytalin.core.iapi.actionable.ViewEditActionable;
import com.sytalin.core.iapi.view.IHasProjections;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.api.browser.QModelBrowserUISelection;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.sytalin.ui.iapi.view.PrintableView;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.selection.ContextSource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** Represents the view into a browser's tree */
public class BrowserSelection extends SubxAdaptableObject
    implements QModelBrowserUISelection, ViewEditActionable, QHasOrderedItems, QHasProjection,
               IHasProjections, ContextSource, PrintableView {
    /**
     * The browser that owns this selection. It supplies the document, the JTree and the model
     * frame used to find open tabs, and it receives the new selection after moves and deletes.
     */
    QHasModelBrowserTree browser;
    /**
     * The lead node is element 0. Lists built by addInOrder keep tree order, but a list passed to
     * the constructor is used as given and not copied, so changes made through getSelectedNodes
     * affect this selection directly.
     */
    List<QModelDocumentNode> selectedNodes = CollectionUtilities.createArrayList();

    public BrowserSelection(QHasModelBrowserTree browser) {
        this(null, browser);
    }

    /**
     * A null list keeps the empty list from the field initializer, so selectedNodes is never null.
     */
    public BrowserSelection(List<QModelDocumentNode> selectedNodes, QHasModelBrowserTree browser) {
        if (selectedNodes != null) {
            this.selectedNodes = selectedNodes;
        }
        this.browser = browser;
    }

    public boolean isEmpty() {
        return !hasSelection();
    }

    /**
     * Asks each selected projected view to expand its nodes, skipping those whose
     * canExpandAllNodes is false; non-view nodes are ignored.
     */
    public void expandAllNodes() {
        List<QInternalProjectedView> views = getSelectedDocumentViews(QInternalProjectedView.class);
        if (views.size() > 0) {
            for (int ct=0; ct < views.size(); ct++) {
                if (views.get(ct).canExpandAllNodes()) {
                    views.get(ct).expandAllNodes();
                }
            }
        }
    }

    @Override
    public boolean canCopyView() {
        // Copying a view needs exactly one selected view node whose view has a tab UI whose
        // component supports copying and currently allows it.
        if (isSingleViewSelection()) {
            List<QDocumentView> documentViews = getSelectedDocumentViews(QDocumentView.class);
            QTabView frame = browser.getModelFrame().findUIForView(documentViews.get(0), true);
            if (frame != null && frame.getView() instanceof ViewEditActionable &&
                ((ViewEditActionable) frame.getView()).canCopyView()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void doCopyView() {
        // There is no guard here, so callers check canCopyView first; with no selected view,
        // documentViews.get(0) throws IndexOutOfBoundsException.
        List<QDocumentView> documentViews = getSelectedDocumentViews(QDocumentView.class);
        QTabView frame = browser.getModelFrame().findUIForView(documentViews.get(0), true);
        if (frame != null && frame.getView() instanceof ViewEditActionable) {
            ((ViewEditActionable) frame.getView()).doCopyView();
        }
    }

    public boolean canCopy() {
        return hasSelection();
    }

    protected QInternalModelDocument getModelDocument() {
        return (QInternalModelDocument) browser.getModelDocument();
    }

    /**
     * Asks the document for a clipboard writer over the whole selection and sends the content to
     * both the system clipboard and the application clipboard.
     */
    public void copy() {
        List<QModelDocumentNode> documentNodes = getSelectedNodes();
        ApplicationClipboardOwner clipboardWriter = getModelDocument().getBrowserClipboardWriter(documentNodes);
        clipboardWriter.writeToSystemClipboard();
        clipboardWriter.writeToApplicationClipboard();
    }

    /**
     * Cut is allowed only when both copy and delete are allowed.
     */
    public boolean canCut() {
        if (canCopy() && canDelete()) {
            return true;
        }
        return false;
    }

    /**
     * Copy runs before delete so the nodes are on the clipboard before they leave the tree.
     */
    public void cut() {
        if (canCut()) {
           copy();
           delete();
        }
    }

    /**
     * The document decides whether the whole list can be removed; an empty selection or a missing
     * document gives false.
     */
    public boolean canDelete() {
        if (hasSelection() && browser.getModelDocument() != null) {
            return browser.getModelDocument().canRemoveNodes(selectedNodes);
        }
        return false;
    }

    public void delete() {
        if (canDelete()) {
            // The lead node's position under its parent is recorded before removal so the
            // selection can move to a neighbouring node afterwards.
            QModelDocumentNode leadNode = getLeadSelectedNode();
            QModelDocumentNode parent = leadNode.getParent();
            int index = parent.getIndexOfChild(leadNode);

            browser.getModelDocument().removeNodes(selectedNodes);
            // After removal the old index points at the node that followed the lead, or past the
            // end. Example: a parent with children 0..4, lead at 4 and two nodes removed leaves 3
            // children, so index becomes min(4, 2) = 2, the last child. If the parent is left
            // empty, index is -1 and the tree selection is cleared instead.
            index = Math.min(index, parent.getChildCount()-1);
            if (index >= 0) {
                browser.setSelectedDocumentNode(parent.getChildAt(index));
            } else {
                browser.getBrowserTree().clearSelection();
            }
        }
    }

    /**
     * Pasting targets the lead node; with an empty selection the document is asked about null.
     */
    public boolean canPaste() {
        return getModelDocument().canPaste(getLeadSelectedNode());
    }

    public void paste() {
        // A plain paste uses link mode true.
        paste(true);
    }

    public void paste(boolean link) {
        getModelDocument().paste(getLeadSelectedNode(), link);
    }

    /**
     * Select all and select none are not offered for the browser; these methods report false or do
     * nothing.
     */
    public boolean canSelectAll() {
        return false;
    }

    public void selectAll() {
    }

    public void selectNone() {
    }

    public boolean canSelectNone() {
        return false;
    }

    /**
     * This string is also the key used to look up the menu configuration in
     * getDefaultConfiguration.
     */
    public String getContextMenuType() {
        return "Model Browser";
    }

    public Component getComponent() {
        return browser.getComponent();
    }

    public MenuConfiguration getDefaultConfiguration() {
        return MenuManager.instance().getConfiguration(getContextMenuType());
    }

    /**
     * Page setup only needs a printable view behind a single selected node, while print and
     * preview also ask that view for permission.
     */
    public boolean canPageSetup() {
        if (getSelectedPrintableView() != null) {
            return true;
        }
        return false;
    }

    public boolean canPrint() {
        PrintableView view = getSelectedPrintableView();
        if (view != null && view.canPrint()) {
            return true;
        }
        return false;
    }

    public boolean canPrintPreview() {
        PrintableView view = getSelectedPrintableView();
        if (view != null && view.canPrintPreview()) {
            return true;
        }
        return false;
    }

    /**
     * Only a single-node selection can print. The node's tree UI is looked up and adapted to
     * PrintableView, and a null result means the node is not printable.
     */
    private PrintableView getSelectedPrintableView() {
        PrintableView view = null;
        if (isSingleSelection()) {
            QModelDocumentNode node = getSelectedNodes().get(0);
            QBrowserTreeNodeUI ui = browser.findUIForDocumentNode(node, true);
            view = ui.getInterface(PrintableView.class);
        }
        return view;
    }

    /**
     * Each do... print method re-checks and re-fetches the view, so calling it while the command
     * is disabled does nothing.
     */
    public void doPageSetup() {
        if (canPageSetup()) {
            PrintableView view = getSelectedPrintableView();
            if (view != null) {
                view.doPageSetup();
            }
        }
    }

    public void doPrint(boolean silent) {
        if (canPrint()) {
            PrintableView view = getSelectedPrintableView();
            if (view != null) {
                view.doPrint(silent);
            }
        }
    }

    public void doPrintPreview() {
        if (canPrintPreview()) {
            PrintableView view = getSelectedPrintableView();
            if (view != null) {
                view.doPrintPreview();
            }
        }
    }

    public void doPrint() {
        // Printing from the menu is not silent.
        doPrint(false);
    }

    /**
     * Makes this instance the browser's current selection.
     */
    public void makeCurrent() {
        browser.setBrowserSelection(this);
    }

    /**
     * Every selected node must allow opening: a view node needs a tab UI found for its view model,
     * and any other node needs the cCanOpenNode permission. An empty selection returns true.
     */
    public boolean canSetOpen() {
        for (QModelDocumentNode node : getSelectedNodes()) {
            if (node instanceof QViewNode) {
                QDocumentView model = ((QViewNode) node).getViewModel();
                QTabView ui = browser.getModelFrame().findUIForView(model, false);
                if (ui == null) {
                    return false;
                }

            } else {
                if (!QModelDocumentNode.cCanOpenNode.checkPermission(node, null)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only if every view node has a visible tab and every folder node is open; other node
     * types do not affect the result, and an empty selection counts as open.
     */
    public boolean isOpen() {
        for (QModelDocumentNode node : getSelectedNodes()) {
            if (node instanceof QViewNode) {
                QDocumentView model = ((QViewNode) node).getViewModel();
                QTabView ui = browser.getModelFrame().findUIForView(model, false);
                if (ui == null || !ui.isVisible()) {
                    return false;
                }
            } else if (node instanceof QFolderNode) {
                if (!((QFolderNode) node).isOpen()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows or hides the tab of each view node and opens or closes each folder; view nodes without
     * a tab and other node types are left alone.
     */
    public void setOpen(boolean visible) {
        for (QModelDocumentNode node : getSelectedNodes()) {
            if (node instanceof QViewNode) {
                QDocumentView model = ((QViewNode) node).getViewModel();
                QTabView ui = browser.getModelFrame().findUIForView(model, false);
                if (ui != null) {
                    ui.setVisible(visible);
                }
            } else if (node instanceof QFolderNode) {
                ((QFolderNode) node).setOpen(visible);
            }
        }
    }

    /**
     * The first node's parent is the reference, and the rest are compared to it by identity. Empty
     * and single-element lists return true. If the reference parent is null, the next node's
     * parent becomes the reference because of the null check.
     */
    public static boolean nodesHaveSameParent(List<QModelDocumentNode> nodes) {
        QModelDocumentNode parent = null;
        for (QModelDocumentNode node : nodes) {
            if (parent == null) {
                parent = node.getParent();
                continue;
            }
            if (parent != node.getParent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removal goes by equals, and a node that is not in the list is ignored.
     */
    private void removeComponent(Object lastPathComponent) {
        selectedNodes.remove(lastPathComponent);
    }

    private void addComponent(Object lastPathComponent) {
        addInOrder((QModelDocumentNode) lastPathComponent);
    }

    /**
     * One insertion-sort step. The node is placed before the first listed node it comes before in
     * tree order, or appended at the end, and a node equal to one already present is not added
     * twice. Example: for the list [A, C] with B between them in the tree, B does not come before
     * A but does come before C, so the list becomes [A, B, C].
     */
    protected void addInOrder(QModelDocumentNode node) {
        for (int ct=0; ct < selectedNodes.size(); ct++) {
            QModelDocumentNode refNode = selectedNodes.get(ct);
            if (node.equals(refNode)) {
                // already in the list
                return;
            }
            if (comesBefore(node, refNode)) {
                selectedNodes.add(ct, node);
                return;
            }
        }
        selectedNodes.add(node);
    }

    /**
     * Positions are compared by their paths from the root. Element 0 is skipped because both paths
     * share the root, and at the first differing depth the indices of the two ancestors under
     * their common parent decide. Example: for paths [R, F, X] and [R, G], depth 1 differs, so F's
     * index under R is compared with G's. When one path is a prefix of the other, the shorter one
     * (the ancestor) comes first, and equal paths give false.
     */
    protected boolean comesBefore(QModelDocumentNode node1, QModelDocumentNode node2) {
        Object[] path1 = BrowserTreeModel.findPathToRoot(node1).getPath();
        Object[] path2 = BrowserTreeModel.findPathToRoot(node2).getPath();
        if (path2 == null) {
            return true;
        }
        int end = Math.min(path1.length, path2.length);
        for (int i=1; i < end; i++) {
            if (path1[i] != path2[i]) {
                QModelDocumentNode parent = (QModelDocumentNode) path1[i-1];
                if (parent.getIndexOfChild((QModelDocumentNode) path1[i]) < parent.getIndexOfChild((QModelDocumentNode) path2[i])) {
                    return true;
                }
                return false;
            }
        }
        if (path1.length < path2.length) {
            return true;
        }
        return false;
    }

    public boolean hasSelection() {
        if (selectedNodes.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isSingleSelection() {
        if (selectedNodes.size() == 1) {
            return true;
        }
        return false;
    }

    public List<QModelDocumentNode> getSelectedNodes() {
        return selectedNodes;
    }

    /**
     * True only for exactly one selected node that is a view node; a single folder gives false.
     */
    public boolean isSingleViewSelection() {
        if (selectedNodes.size() == 1 &&
            selectedNodes.get(0) instanceof QViewNode) {
            return true;
        }
        return false;
    }

    public QDocumentView getSelectedDocumentView() {
        if (isSingleViewSelection()) {
            return ((QViewNode) selectedNodes.get(0)).getViewModel();
        }
        return null;
    }

    /**
     * Collects, in selection order, the view models of the selected view nodes whose runtime class
     * is the given type or a subtype; other nodes and views of other types are skipped. This is
     * the shared filter behind copy, mode handling, expansion, spreadsheet insertion and
     * projections.
     */
    public <T extends QDocumentView> List<T> getSelectedDocumentViews(Class<T> type) {
        List<T> list = new ArrayList<>(selectedNodes.size());
        Iterator<QModelDocumentNode> it = selectedNodes.iterator();
        while (it.hasNext()) {
            QModelDocumentNode node = it.next();
            if (node instanceof QViewNode) {
                QDocumentView view = ((QViewNode) node).getViewModel();
                if (type.isAssignableFrom(view.getClass())) {
                    list.add(type.cast(view));
                }
            }
        }
        return list;
    }

    /**
     * The lead node is the first in the list, which for lists built by addInOrder is the topmost
     * in the tree; null when nothing is selected.
     */
    public QModelDocumentNode getLeadSelectedNode() {
        if (selectedNodes.size() > 0) {
            return selectedNodes.get(0);
        }
        return null;
    }

    /**
     * Both the structural check and the document-level move permission must pass.
     */
    public boolean canMoveUp() {
        if (_canMoveUp() && canMoveNodes()) {
            return true;
        }
        return false;
    }

    /**
     * All selected nodes must share one non-null parent, none may already be first under it, and
     * that parent must allow its children to be modified.
     */
    private boolean _canMoveUp() {
        if (!hasSelection()) {
            return false;
        }
        QModelDocumentNode parent = null;
        for (QModelDocumentNode node : selectedNodes) {
            if (parent == null) {
                parent = node.getParent();
            } else if (parent != node.getParent()) {
                return false;
            }
            if (parent == null) {
                return false;
            }
            if (parent.getIndexOfChild(node) == 0) {
                return false;
            }
            if (!QModelDocumentNode.cCanModifyChildren.checkPermission(parent, null)) {
                return false;
            }
        }
        return true;
    }

    public void doMoveUp() {
        // The permission assertion runs before the structural check, so a document that forbids
        // moving fails here even when the selection itself could move.
        QInternalModelDocument.cCanMoveBrowserNodes.assertPermission(browser.getModelDocument(), null);
        if (_canMoveUp()) {
            QModelDocumentNode[] nodes = new QModelDocumentNode[selectedNodes.size()];
            nodes = selectedNodes.toArray(nodes);
            int[] indices = new int[nodes.length];
            QModelDocumentNode[] parents = new QModelDocumentNode[nodes.length];

            // Target indices are taken before any removal, as each node's current index minus one.
            // Example: with children [a, b, c, d] and c, d selected, the targets are 1 and 2;
            // after removal [a, b] remains, and inserting c at 1 then d at 2 gives [a, c, d, b].
            for (int ct=0; ct < nodes.length; ct++) {
                parents[ct] = nodes[ct].getParent();
                indices[ct] = parents[ct].getIndexOfChild(nodes[ct])-1;
            }
            // All nodes leave the tree before any is reinserted. Reinserting in list order needs
            // the list to be in tree order, so that earlier insertions do not shift later targets.
            for (QModelDocumentNode element: nodes) {
                removeDocumentNode(element);
            }
            for (int ct=0; ct < nodes.length; ct++) {
                insertNodeInto(nodes[ct], parents[ct], indices[ct]);
            }
            // The moved nodes' paths are rebuilt and set as the JTree selection so they stay
            // selected after the move.
            TreePath[] paths = new TreePath[nodes.length];
            for (int ct=0; ct < nodes.length; ct++) {
                paths[ct] = BrowserTreeModel.findPathToRoot(nodes[ct]);
            }
            browser.getBrowserTree().setSelectionPaths(paths);
        }
    }

    private void insertNodeInto(QModelDocumentNode browserNode,
                                QModelDocumentNode parent, int i) {
        parent.addChild(browserNode, i);
    }

    /**
     * The node must have a parent; the move checks ensure that it does.
     */
    private void removeDocumentNode(QModelDocumentNode element) {
        element.getParent().removeChild(element);
    }

    public boolean canMoveDown() {
        if (_canMoveDown() && canMoveNodes()) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of _canMoveUp, rejecting any node that is already the last child of the parent.
     */
    private boolean _canMoveDown() {
        if (!hasSelection()) {
            return false;
        }
        QModelDocumentNode parent = null;
        for (QModelDocumentNode node : selectedNodes) {
            if (parent == null) {
                parent = node.getParent();
            } else if (parent != node.getParent()) {
                return false;
            }
            if (parent == null) {
                return false;
            }
            if (parent.getIndexOfChild(node) == parent.getChildCount()-1) {
                return false;
            }
            if (!QModelDocumentNode.cCanModifyChildren.checkPermission(parent, null)) {
                return false;
            }
        }
        return true;
    }

    public void doMoveDown() {
        QInternalModelDocument.cCanMoveBrowserNodes.assertPermission(browser.getModelDocument(), null);
        if (_canMoveDown()) {
            QModelDocumentNode[] nodes = new QModelDocumentNode[selectedNodes.size()];
            nodes = selectedNodes.toArray(nodes);
            int[] indices = new int[nodes.length];
            QModelDocumentNode[] parents = new QModelDocumentNode[nodes.length];

            // Each target is the current index plus one. Example: with children [a, b, c, d, e]
            // and b, c selected, the targets are 2 and 3; after removal [a, d, e] remains, and
            // inserting b at 2 then c at 3 gives [a, d, b, c, e].
            for (int ct=0; ct < nodes.length; ct++) {
                parents[ct] = nodes[ct].getParent();
                indices[ct] = parents[ct].getIndexOfChild(nodes[ct])+1;
            }
            for (QModelDocumentNode element : nodes) {
                removeDocumentNode(element);
            }
            for (int ct=0; ct < nodes.length; ct++) {
                insertNodeInto(nodes[ct], parents[ct], indices[ct]);
            }

            TreePath[] paths = new TreePath[nodes.length];
            for (int ct=0; ct < nodes.length; ct++) {
                paths[ct] = BrowserTreeModel.findPathToRoot(nodes[ct]);
            }
            browser.getBrowserTree().setSelectionPaths(paths);
        }
    }

    public boolean canSortByName() {
        if (_canSortByName() && canMoveNodes()) {
            return true;
        }
        return false;
    }

    /**
     * Sorting needs at least two nodes, all under the first node's parent, and that parent must
     * allow its children to be modified. The later scan starts at the first selected child and
     * rejects the selection if an unselected child appears before every selected node has been
     * counted, so only a contiguous run passes. Example: indices 1, 2, 4 fail at index 3, while 1,
     * 2, 3 pass.
     */
    private boolean _canSortByName() {
        if (isSingleSelection() || !hasSelection()) {
            return false;
        }
        QModelDocumentNode parent = selectedNodes.get(0).getParent();
        if (!QModelDocumentNode.cCanModifyChildren.checkPermission(parent, null)) {
            return false;
        }
        // One flag per child of the parent, indexed by child position.
        boolean[] childInSelection = new boolean[parent.getChildCount()];
        Arrays.fill(childInSelection, false);
        for (QModelDocumentNode node : selectedNodes) {
            if (node.getParent() != parent) {
                return false;
            }
            childInSelection[parent.getIndexOfChild(node)] = true;
        }
        boolean start = false;
        int selectionCount = selectedNodes.size();
        for (int ct=0; ct < childInSelection.length && selectionCount > 0; ct++) {
            if (start) {
                if (!childInSelection[ct] && selectionCount > 0) {
                    return false;
                }
                selectionCount--;
            } else {
                start = childInSelection[ct];
                if (start) {
                    selectionCount--;
                }
            }
        }
        return true;
    }

    public void doSortByName(final boolean ascending) {
        QInternalModelDocument.cCanMoveBrowserNodes.assertPermission(browser.getModelDocument(), null);
        if (_canSortByName()) {
            // A copy is sorted so the selection list keeps its own order.
            List<QModelDocumentNode> nodes = new ArrayList<QModelDocumentNode>(selectedNodes);
            QModelDocumentNode parent = nodes.get(0).getParent();
            // The sorted block goes back where the run began, at the smallest child index among
            // the selected nodes.
            int index = Integer.MAX_VALUE;

            for (QModelDocumentNode node : nodes) {
                index = Math.min(index, parent.getIndexOfChild(node));
            }

            if (index < 0) {
                throw new RuntimeException("Invalid selection");
            }
            // Full names are compared ignoring case; descending order swaps the operands rather
            // than negating the result.
            QuickSort.sort(nodes, new Comparator<QModelDocumentNode>() {
                public int compare(QModelDocumentNode o1, QModelDocumentNode o2) {
                    if (ascending) {
                        return o1.getFullName().compareToIgnoreCase(o2.getFullName());
                    }
                    return o2.getFullName().compareToIgnoreCase(o1.getFullName());
                }
            });
            ((QFolderNode) parent).removeChildren(nodes);
            ((QFolderNode) parent).addChildren(nodes, index);
        }
    }

    /**
     * Selection items are ordered vertically, matching the tree.
     */
    public Orientation getOrientation() {
        return QHasOrderedItems.Orientation.VERTICAL;
    }

    /**
     * This document-level permission gates the move and sort commands; shiftHierarchy asserts it
     * as well.
     */
    public boolean canMoveNodes() {
        return QInternalModelDocument.cCanMoveBrowserNodes.checkPermission(browser.getModelDocument(), null);
    }

    /**
     * The selection itself has no projection; the projections of the selected views come from
     * getProjections.
     */
    public QInternalProjection getProjection() {
        return null;
    }

    /**
     * Moves all selected siblings one level. Going up places them right after their old parent
     * inside the grandparent, and going down appends them to the children of the lead node's
     * previous sibling. Nothing happens if the nodes have different parents, if there is no
     * grandparent, or if there is no previous sibling or it does not allow children.
     */
    public void shiftHierarchy(boolean up) {
        QInternalModelDocument.cCanMoveBrowserNodes.assertPermission(browser.getModelDocument(), null);
        if (nodesHaveSameParent(selectedNodes)) {
            QModelDocumentNode[] nodes = new QModelDocumentNode[selectedNodes.size()];
            nodes = selectedNodes.toArray(nodes);

            int index = 0;
            QModelDocumentNode oldParent= nodes[0].getParent();
            QModelDocumentNode parent;
            if (up) {
                parent = oldParent.getParent();
                if (parent == null) {
                    return;
                }
                // Example: an old parent at index 2 in the grandparent means the nodes are
                // inserted from index 3 on, in list order.
                index = parent.getIndexOfChild(oldParent)+1;
            } else {
                // The previous sibling is found relative to nodes[0], the lead node.
                index = oldParent.getIndexOfChild(nodes[0]);
                if (index == 0 || !oldParent.getChildAt(index-1).allowsChildren()) {
                    return;
                }
                parent = oldParent.getChildAt(index-1);
                index = parent.getChildCount();
            }
            for (QModelDocumentNode element: nodes) {
                removeDocumentNode(element);
            }
            for (QModelDocumentNode element : nodes) {
                // The post-increment keeps the moved nodes adjacent and in their list order.
                insertNodeInto(element, parent, index++);
            }
            // The moved nodes are reselected in the JTree at their new paths.
            TreePath[] paths = new TreePath[nodes.length];
            for (int ct=0; ct < nodes.length; ct++) {
                paths[ct] = BrowserTreeModel.findPathToRoot(nodes[ct]);
            }
            browser.getBrowserTree().setSelectionPaths(paths);
        }
    }

    /**
     * Exactly one node must be selected, and it must be a view node whose view is a
     * QProjectedView.
     */
    protected boolean isSingleModelDocumentViewSelection() {
        if (selectedNodes.size() != 1) {
            return false;
        }
        if (getSelectedDocumentViews(QProjectedView.class).size() == 1) {
            return true;
        }
        return false;
    }

    public boolean canInsertSpreadsheetView() {
        if (isSingleModelDocumentViewSelection() &&
            browser.getModelDocument().canAddDocumentView()) {
            return true;
        }
        return false;
    }

    /**
     * Only a matrix view produces the new spreadsheet view; a projected view of another kind
     * passes canInsertSpreadsheetView but yields null here.
     */
    public QProjectedView doInsertSpreadsheetView() {
        if (canInsertSpreadsheetView()) {
            List<QMatrixView> list = getSelectedDocumentViews(QMatrixView.class);
            if (list.size() == 1) {
                return ((QInternalMatrixView) list.get(0)).createMatrixView();
            }
        }
        return null;
    }

    @Override
    public void doSetMode(QRowAxis.Mode mode) {
        // The mode is applied to all selected projected views or to none, because canSetMode fails
        // if any view refuses it.
        List<QInternalProjectedView> viewList = getSelectedDocumentViews(QInternalProjectedView.class);
        if (canSetMode(viewList, mode)) {
            for (QInternalProjectedView view: viewList) {
                view.doSetMode(mode);
            }
        }
    }

    public boolean canSetMode(QRowAxis.Mode mode) {
        return canSetMode(getSelectedDocumentViews(QInternalProjectedView.class), mode);
    }


    /**
     * An empty list gives false, so the command is disabled when no projected view is selected.
     */
    protected boolean canSetMode(List<QInternalProjectedView> viewList, QRowAxis.Mode mode) {
        if (viewList.size() == 0) {
            return false;
        }
        for (QInternalProjectedView view : viewList) {
            if (!view.canSetMode(mode)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public QRowAxis.Mode getMode() {
        // Returns the mode shared by all selected projected views, or null when the modes differ
        // or when no such view is selected.
        QRowAxis.Mode allModes = null;
        Iterator<QInternalProjectedView> iterator = getSelectedDocumentViews(QInternalProjectedView.class).iterator();
        while (iterator.hasNext()) {
            QRowAxis.Mode newMode = iterator.next().getMode();
            if (allModes == null) {
                allModes = newMode;
            } else if (allModes != newMode) {
                return null;
            }
        }
        return allModes;
    }

    @Override
    public boolean canInsertFolder() {
        // The target folder is the lead node when it is a folder, and otherwise its parent cast to
        // QFolderNode; that folder must allow its children to be modified.
        QModelDocumentNode node = getLeadSelectedNode();
        QFolderNode folder;
        if (node instanceof QFolderNode) {
            folder = (QFolderNode) node;
        } else {
            if (node == null) {
                return false;
            }
            folder = (QFolderNode) node.getParent();
        }
        if (!hasSelection() || !QModelDocumentNode.cCanModifyChildren.checkPermission(folder, null)) {
            return false;
        }
        return true;
    }

    @Override
    public void insertFolder() {
        // A lead node that allows children receives the new folder as its first child; otherwise
        // the folder goes right after that node in its parent, so a leaf at index 2 puts the
        // folder at index 3. The new folder then becomes the browser selection.
        if (hasSelection()) {
            QModelDocumentNode selectedNode = selectedNodes.get(0);
            int index = 0;
            if (!selectedNode.allowsChildren()) {
                QModelDocumentNode node = selectedNode.getParent();
                index = node.getIndexOfChild(selectedNode)+1;
                selectedNode = node;
            }
            QFolderNode folder = QFolderNode.cFactory.create();
            selectedNode.addChild(folder, index);
            browser.setSelectedDocumentNode(folder);
        }
    }

    /**
     * True if at least one selected projected view can expand, while expandAllNodes acts on each
     * view that can.
     */
    public boolean canExpandAllNodes() {
        List<QInternalProjectedView> views = getSelectedDocumentViews(QInternalProjectedView.class);
        if (views.size() > 0) {
            for (int ct=0; ct < views.size(); ct++) {
                if (views.get(ct).canExpandAllNodes()) {
                    return true;
                }
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.dornelix.general.core.api.adaptable.SubxAdaptableObject#getInterface(java.lang.Class)
     */
    public <T> T getInterface(Class<T> interfac) {
        // Adaptation first tries the selected nodes through AdaptableUtilities.findOrWrap and
        // falls back to this object's own interfaces only when that returns null.
        T tf = AdaptableUtilities.findOrWrap(getSelectedNodes(), interfac);
        if (tf != null) {
            return tf;
        }
        return super.getInterface(interfac);
    }

    /* (non-Javadoc)
     * @see com.dornelix.general.core.api.adaptable.SubxAdaptableObject#getAllInterfaces()
     */
    public Set<Class<?>> getAllInterfaces() {
        // The reported interfaces combine this object's own with those the selected nodes can be
        // wrapped as, matching the lookup order in getInterface.
        Set<Class<?>> set = AdaptableUtilities.defaultGetAllInterfaces(this);
        set.addAll(AdaptableUtilities.getAllWrapInterfaces(getSelectedNodes()));
        return set;
    }

    // implements QModelBrowserUISelection
    public BrowserSelection createByClearing() {
        // Returns a new empty selection on the same browser.
        return new BrowserSelection(browser);
    }

    public BrowserSelection createByModifyingSelection(
                               List<QModelDocumentNode> addedNodes,
                               List<QModelDocumentNode> removedNodes) {
         // Builds a new selection and leaves this one unchanged. The list is copied, removals run
         // first, and additions then go through addInOrder, so they land in tree order and
         // duplicates are skipped. Null lists mean no change on that side.
         BrowserSelection copy = new BrowserSelection(browser);

         copy.selectedNodes = new ArrayList<QModelDocumentNode>(selectedNodes);
         if (removedNodes != null) {
             for (QModelDocumentNode node : removedNodes) {
                 copy.removeComponent(node);
             }
         }
         if (addedNodes != null) {
             for (QModelDocumentNode node : addedNodes) {
                 copy.addComponent(node);
             }
         }
         return copy;
     }


    /**
     * Returns an empty string for no selection, the node's own text for one node, and the list's
     * text for several.
     */
    public String getDescription() {
        if (selectedNodes.size() == 0) {
            return "";
        } else if (selectedNodes.size() == 1) {
            return selectedNodes.get(0).toString();
        }
        return selectedNodes.toString();
    }

    /**
     * Maps each selected projected view to its projection, keeping selection order.
     */
    public List<QProjection> getProjections() {
        return CollectionUtilities.convertToList(getSelectedDocumentViews(QProjectedView.class),
            new Converter<QProjectedView, QProjection>() {
                public QProjection convert(QProjectedView value) {
                    return value.getProjection();
                }
            }
        );
    }

    public JTree getBrowserTree() {
        return browser.getBrowserTree();
    }


}
