/*
 * Adapts a model document's node tree to Swing's TreeModel, showing only the children that pass
 * the hidden-node setting and an optional case-insensitive name filter. A node listener, attached
 * by wire, turns node changes, child adds and removes, expansion and structure changes into posted
 * change objects. Those objects fire TreeModelEvents on the event dispatch thread, and modelToView
 * and viewToModel map positions between the full child lists and the visible ones. Drops of tree
 * nodes are handled here as a move or a copy; other flavors go to registered drop handlers. Call
 * setTree before filtering, dropping or dragging, since those paths use the tree directly.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.browser.TreeNode;
import com.sytalin.core.iapi.view.browser.TreeNodeTransferData;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.iapi.browser.QBrowserTreeModel;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.PatternUtilities;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dnd2.DropTargetHandlerRegistry;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;
import com.dornelix.general.ui.iapi.swing.SubxDraggableTreeModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * @see com.sytalin.ui.iapi.browser.QBrowserTreeModel
 */
public class BrowserTreeModel implements QBrowserTreeModel {
	/**
	 * Swing tree driven by this model; null until setTree, and while null the listener skips
	 * expansion updates.
	 */
	ModelBrowserTree tree;
	QInternalModelDocument model;

	/**
	 * Taken once from the document in the constructor; every full-tree refresh uses a path holding
	 * only this node.
	 */
	private QModelDocumentNode root;

	/**
	 * Raw filter text and its compiled glob are set and cleared together, so a non-null filter
	 * means filtering is on.
	 */
	private String filterText;
	private Pattern filter;

	/**
	 * Replaced in the constructor by the registry's handlers, which are consulted in order for
	 * flavors other than the node flavor.
	 */
	private List<IDropTargetHandler<? super QBrowserTreeModel>> targets = CollectionUtilities.createArrayList();
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Attached to the root in wire; each callback posts a change object instead of firing Swing
	 * events directly.
	 */
	protected QModelDocumentNode.Listener listener = new QModelDocumentNode.ListenerAdapter() {
		@Override
		public void nodeChanged(final QModelDocumentNode source, final QModelDocumentNode node) {
			new SingletonAfterChange(new Object[]{node}) {
				@Override
				public void singleAfter() {
					// The path is computed when the posted change runs, so it reflects the node's
					// parents at that moment.
					TreePath treepath = findPathToRoot(node);
					if (treepath != null) {
						fireTreeNodesChanged(this, treepath, treepath.getLastPathComponent());
					}
				}
			}.post();
		}

		@Override
		public void nodeExpanded(QModelDocumentNode sender, QModelDocumentNode changed, boolean didExpand) {
			final TreePath treepath=findPathToRoot(changed);
			if (tree != null){
				QFolderNode folder = (QFolderNode)treepath.getLastPathComponent();
				// The folder's open state is captured now, so redo applies it and undo applies the
				// opposite.
				final boolean expand = folder.isOpen();
				new InsignificantChange() {
					public void redo() {
						// Expand and collapse touch the Swing tree, so both directions run on the
						// event dispatch thread.
						UIUtilities.invokeInEventDispatchThread(new Runnable() {
							public void run() {
								if (expand){
									tree.expandPath(treepath);
								}else{
									tree.collapsePath(treepath);
								}
							}
						});
					}
					public void undo() {
						UIUtilities.invokeInEventDispatchThread(new Runnable() {
							public void run() {
								if (!expand){
									tree.expandPath(treepath);
								}else{
									tree.collapsePath(treepath);
								}
							}
						});

					}
				}.post();
			}
		}

		@Override
		public void childWillAdd(final QModelDocumentNode sender, final QModelDocumentNode parent, final QModelDocumentNode child, final int childIndex) {
			// The four child callbacks differ only in the insert and before flags passed on;
			// before is true for the will-events.
			nodesInsertedOrRemoved(parent, findPathToRoot(parent), child, childIndex, true, true);
		}
		@Override
		public void childDidAdd(final QModelDocumentNode sender, final QModelDocumentNode parent, final QModelDocumentNode child, final int childIndex) {
			nodesInsertedOrRemoved(parent, findPathToRoot(parent), child, childIndex, true, false);
		}
		@Override
		public void childWillRemove(final QModelDocumentNode sender, final QModelDocumentNode parent, final QModelDocumentNode child, final int childIndex) {
			nodesInsertedOrRemoved(parent, findPathToRoot(parent), child, childIndex, false, true);
		}
		@Override
		public void childDidRemove(final QModelDocumentNode sender, final QModelDocumentNode parent, final QModelDocumentNode child, final int childIndex) {
			nodesInsertedOrRemoved(parent, findPathToRoot(parent), child, childIndex, false, false);
		}

		private void nodesInsertedOrRemoved(QModelDocumentNode parent, TreePath path, QModelDocumentNode affectedNode, int affectedIndex, boolean insert, boolean before) {
			// A hidden child gets no event while hidden nodes are not shown, because it has no
			// visible index; a null model always fires.
			if (!affectedNode.isHidden() || model == null || model.isShowHiddenNodes()) {
				new TreeNodeChange(path, new QModelDocumentNode[]{affectedNode}, new int[]{affectedIndex}, insert, before).post();
			}
		}

		@Override
		public void treeStructureChanged(QModelDocumentNode root) {
			new InsignificantAfterChange() {
				public void after() {
					// Uses the root passed to the callback, not the root field.
					TreePath rootPath = new TreePath(root);
					fireTreeStructureChanged(BrowserTreeModel.this, rootPath);
					updateExpandedState(rootPath);
				}
			}.post();
		}
	};

	/**
	 * Fires insert or remove events for the affected children. A change built with before false
	 * fires on redo, with insert choosing the event. One built with before true fires only on
	 * undo, with the direction reversed.
	 */
	class TreeNodeChange extends Change{
		boolean insert=true;
		boolean onUndo;
		int[] affectedIndices;
		QModelDocumentNode[] affectedNodes;
		TreePath treepath;
		TreeNodeChange(TreePath path, QModelDocumentNode[] affectedNodes, int[] affectedIndices, boolean insert, boolean before){
			this.affectedIndices=affectedIndices;
			this.affectedNodes=affectedNodes;
			this.treepath=path;
			this.insert=insert;
			this.onUndo=before;
		}
		public void redo(){
			if (!onUndo){
				// Without a filter, the model indices are mapped to visible positions. With a
				// filter, the whole tree is reset and expanded, because adding or removing a leaf
				// can change which ancestors pass the filter.
				if (filter == null) {
					QModelDocumentNode parent = (QModelDocumentNode)this.treepath.getLastPathComponent();
					int[] mappedIndices = new int[this.affectedIndices.length];
					for (int ct = 0; ct < this.affectedIndices.length; ct++) {
						// Counts hidden siblings before the index in the parent's current child
						// list.
						mappedIndices[ct] = modelToView(parent, this.affectedIndices[ct]);
					}
					if (insert){
						fireTreeNodesInserted(this, this.treepath, this.affectedNodes, mappedIndices);
					}else{
						fireTreeNodesRemoved(this, this.treepath, this.affectedNodes, mappedIndices);
					}
				} else {
					fireTreeStructureChanged(this, new TreePath(root));
					tree.expandAll();
				}
			}
		}
		public void undo(){
			if (onUndo){
				if (filter == null) {
					QModelDocumentNode parent = (QModelDocumentNode)this.treepath.getLastPathComponent();
					int[] mappedIndices = new int[this.affectedIndices.length];
					for (int ct = 0; ct < this.affectedIndices.length; ct++) {
						mappedIndices[ct] = modelToView(parent, this.affectedIndices[ct]);
					}
					if (!insert){
						fireTreeNodesInserted(this, this.treepath, this.affectedNodes, mappedIndices);
					}else{
						fireTreeNodesRemoved(this, this.treepath, this.affectedNodes, mappedIndices);
					}
				} else {
					fireTreeStructureChanged(this, new TreePath(root));
					tree.expandAll();
				}
			}
		}
	}


	/**
	 * Constructs a BrowserTreeModel for the given model document.
	 *
	 * @param model 	the model document whose node tree is shown
	 */
	public BrowserTreeModel(QModelDocument model){
		// The document must implement QInternalModelDocument, otherwise this cast throws
		// ClassCastException.
		this.model=(QInternalModelDocument)model;
		root=model.getRoot();
		// Replaces the empty default list with the handlers registered for this model type.
		targets=DropTargetHandlerRegistry.instance().getHandlers(this, QBrowserTreeModel.class);
	}

	/**
	 * Registers us as listener at the model
	 * and expands the rootnode of the tree.
	 */
	protected void wire() {
		// Registers the listener first, then announces the whole structure and restores the
		// folders' expanded state.
		root.addListener(listener);
		TreePath rootpath=new TreePath(root);
		fireTreeStructureChanged(this, rootpath);
		updateExpandedState(rootpath);
	}

	/**
	 * Removes us from being listener at the model.
	 * You should call this when the treemodel is
	 * not used anymore.
	 */
	protected void unwire(){
		root.removeListener(listener);
	}

	/**
	 * Sets the tree for the model.<br>
	 * This is needed because the treemodel is
	 * used to handle updating of the tree with the
	 * model.
	 *
	 * @param tree	the tree.
	 */
	public void setTree(ModelBrowserTree tree) {
		this.tree=tree;
	}

	public QModelDocumentNode getRoot() {
		return this.root;
	}

	public QModelDocument getModelDocument() {
		return model;
	}

	/**
	 * Counts the filtered list, which getChildren rebuilds on each call.
	 */
	public int getChildCount(Object parent) {
		return getChildren(parent).size();
	}

	public boolean isLeaf(Object node) {
		return !((QModelDocumentNode) node).allowsChildren();
	}

	public boolean getAllowsChildren(Object node) {
		return ((QModelDocumentNode) node).allowsChildren();
	}

	public Object getParent(Object child) {
		return ((QModelDocumentNode) child).getParent();
	}

	public String getViewNameFilter() {
		return filterText;
	}

	/**
	 * Null or empty text removes the filter. Otherwise the text is wrapped as the glob "*text*"
	 * without case, so "tab" matches "MyTable". Text that fails to compile also removes the
	 * filter. In every case the tree is rebuilt and fully expanded.
	 */
	public void setViewNameFilter(String text) {
		if (text == null || text.length() == 0) {
			filterText = null;
			filter = null;
		} else {
			try {
				filter = PatternUtilities.compileGlob("*" + text + "*",
						Pattern.CASE_INSENSITIVE);
				filterText = text;
			} catch (PatternSyntaxException e) {
				filterText = null;
				filter = null;
			}
		}

		fireTreeStructureChanged(this, new TreePath(root));
		tree.expandAll();
	}

	public void insertNodeInto(Object newNode, Object parent, int index) {
		QModelDocumentNode parentNode = (QModelDocumentNode) parent;
		QModelDocumentNode node = (QModelDocumentNode) newNode;
		// The view index is converted to a model index. Parents that do not allow children ignore
		// the insert.
		if (parentNode.allowsChildren()) {
			// The visible index from the caller is converted to a model index that counts hidden
			// children.
			parentNode.addChild(node, viewToModel(parentNode, index));
		}
	}

	public void removeNodeFromParent(Object node) {
		QModelDocumentNode tNode = (QModelDocumentNode) node;
		// A node without a parent, such as the root, is left unchanged.
		if (tNode.getParent() != null) {
			tNode.getParent().removeChild(tNode);
		}
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	public Object getChild(Object parent, int index) {
		List<QModelDocumentNode> children = getChildren(parent);
		// The index is a visible position in the filtered list, not a model index.
		return children.get(index);
	}

	public int getIndexOfChild(Object parent, Object child) {
		List<QModelDocumentNode> children = getChildren(parent);
		// Returns -1 for a child that is hidden or filtered out.
		return children.indexOf(child);
	}

	public void valueForPathChanged(final TreePath path, final Object newValue) {
		// Only notifies listeners; the node itself is not renamed here.
		fireTreeNodesChanged(this, path, newValue);
	}

	/**
	 * Sets the expanded/open/closed folder state in the tree after this node
	 * has changed
	 */
	protected void updateExpandedState(final TreePath treepath) {
		// The last path component must be a QFolderNode. The update is deferred with invokeLater
		// so it runs after pending tree events.
		if (tree == null) return;
		SwingUtilities.invokeLater(new InvokeLaterRunner(tree){
			@Override
            protected void doRun() {
				tree.setExpandedState((QFolderNode)treepath.getLastPathComponent());
            }});
	}

	public void fireTreeNodesChanged(final Object source, final TreePath path, final Object newValue) {
		// Listeners are read when the runnable executes, and no event is built when there are
		// none.
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				TreeModelListener[] listeners = listenerList
						.getListeners(TreeModelListener.class);
				if (listeners.length > 0) {
					TreeModelEvent e = new TreeModelEvent(source, path);
					for (TreeModelListener element : listeners) {
						element.treeNodesChanged(e);
					}
				}
			}
		});
	}

	public void fireTreeNodesInserted(final Object source,
			final TreePath path, final Object[] newValues, final int[] newIndices) {
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				TreeModelListener[] listeners = listenerList
						.getListeners(TreeModelListener.class);
				if (listeners.length > 0) {
					TreeModelEvent e = new TreeModelEvent(source, path,
							newIndices, newValues);
					for (TreeModelListener element : listeners) {
						element.treeNodesInserted(e);
					}
				}
			}
		});
	}

	public void fireTreeNodesRemoved(final Object source, final TreePath path,
			final Object[] removedValues, final int[] childIndices) {
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				TreeModelListener[] listeners = listenerList
						.getListeners(TreeModelListener.class);
				if (listeners.length > 0) {
					TreeModelEvent e = new TreeModelEvent(source, path,
							childIndices, removedValues);
					for (TreeModelListener element : listeners) {
						element.treeNodesRemoved(e);
					}
				}
			}
		});
	}

	public void fireTreeStructureChanged(final Object source, final TreePath path) {
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				TreeModelListener[] listeners = listenerList
						.getListeners(TreeModelListener.class);
				if (listeners.length > 0) {
					TreeModelEvent e = new TreeModelEvent(source, path);
					for (TreeModelListener element : listeners) {
						element.treeStructureChanged(e);
					}
				}
			}
		});
	}

	/**
	 * Walks the parent links and prepends each ancestor; for a view inside a folder under the root
	 * this gives [root, folder, view]. It never returns null.
	 */
	public static TreePath findPathToRoot(QModelDocumentNode node) {
		ArrayList<Object> pathNodes = new ArrayList<Object>();
		QModelDocumentNode cur;
		pathNodes.add(node);

		cur = node.getParent();
		while (cur != null) {
			pathNodes.add(0, cur);
			cur = cur.getParent();
		}

		return new TreePath(pathNodes.toArray());
	}

	/**
	 * Gets the list of children of the given node
	 *
	 * @param parent the node in question
	 * @return the children of the node that are currently shown
	 */
	protected List<QModelDocumentNode> getChildren(Object parent) {
		List<QModelDocumentNode> list = ((QModelDocumentNode) parent)
				.getChildren();
		// Keeps only the children for which isShowing is true, so the filter applies at every
		// level.
		list = CollectionUtilities.filteredList(list,
				new Filter<QModelDocumentNode>() {
					public boolean accept(QModelDocumentNode object) {
						return isShowing(object);
					}
				});
		return list;
	}

	protected boolean isShowing(QModelDocumentNode node) {
		// Hidden nodes are dropped only when the document is present and hides them; otherwise the
		// filter decides.
		if ((model != null && !model.isShowHiddenNodes()) && node.isHidden()) {
			return false;
		}

		return !isFiltered(node);
	}

	/**
	 * A node with children passes if any descendant passes; its own name is not checked. A node
	 * with no children, including an empty folder, passes only if its whole full name matches the
	 * glob.
	 */
	private boolean isFiltered(QModelDocumentNode node) {
		if (filter == null) {
			return false;
		} else if (node.getChildCount() != 0) {
			for (QModelDocumentNode child : node.getChildren()) {
				if (!isFiltered(child)) {
					return false;
				}
			}
			return true;
		} else {
			return !filter.matcher(node.getFullName()).matches();
		}
	}

	/**
	 * Each hidden sibling before the index shifts the result down. For children [A, h, B] with h
	 * hidden, model index 2 checks h, a hidden child, and becomes visible index 1. Negative
	 * indices are returned unchanged.
	 */
	protected int modelToView(QModelDocumentNode parent, int index) {
		if (index >= 0) {
			for (int ct = index - 1; ct >= 0; ct--) {
				if (!isShowing(parent.getChildAt(ct))) {
					index--;
				}
			}
		}
		return index;
	}

	/**
	 * Each hidden child met raises the index, which also extends the loop bound. For [A, h, B]
	 * with h hidden and view index 1: A shows, h is hidden so the index becomes 2, and B shows,
	 * giving 2. The loop stops at the child count.
	 */
	protected int viewToModel(QModelDocumentNode parent, int index) {
		if (index >= 0) {
			for (int ct = 0; ct <= index && ct < parent.getChildCount(); ct++) {
				if (!isShowing(parent.getChildAt(ct))) {
					index++;
				}
			}
		}
		return index;
	}

	/**
	 * For node transfers, a drag between documents is switched to a copy. The drop is accepted
	 * when there is data and the parent allows its children to be changed. For other transfers,
	 * the first handler that supports one of the flavors decides. Exceptions are printed and the
	 * result is false.
	 */
	public boolean canAcceptData(SubxDraggableTreeModel.XTreeDropContext dropContext) {
			Object parent=dropContext.getParent();
			Transferable source=dropContext.getTransferable();
			DropAction operation=dropContext.getDropAction();
			try {
				if (source.isDataFlavorSupported(TreeNode.cNodeFlavor)) {
					TreeNodeTransferData data = (TreeNodeTransferData) source.getTransferData(TreeNode.cNodeFlavor);
					//converts to copy if dragging nodes between documents
					if (data!=null && (data.getSourceDocument() != model)){
						operation=DropAction.Copy;
						dropContext.setDropAction(operation);
					}
					// Checks permission on the drop parent only; the source node's parent was
					// checked in canDrag.
					if (data!=null && QModelDocumentNode.cCanModifyChildren.checkPermission((QModelDocumentNode)parent, null)){
						return true;
					}
				}else{
					// Flavors are tried in the transferable's order and handlers in registry
					// order; the first match returns, so later handlers are not asked.
					for (DataFlavor flavor:source.getTransferDataFlavors()){
						for (IDropTargetHandler<? super QBrowserTreeModel> handler:targets){
							if (handler.supportsFlavor(flavor)){
								return handler.updateDrag(dropContext);
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return false;
	}

	/**
	 * A move removes the node and re-adds it under the target, then selects it. A copy delegates
	 * to the document's pasteFromDrop. Any other action, or missing node data, returns false.
	 */
	public boolean acceptData(SubxDraggableTreeModel.XTreeDropContext dropContext) {
		Transferable source=dropContext.getTransferable();
		final Object parent=dropContext.getParent();
		final int index=dropContext.getIndex();
		DropAction operation=dropContext.getDropAction();

		try {
			if (source.isDataFlavorSupported(TreeNode.cNodeFlavor)) {
				final TreeNodeTransferData nodeData = (TreeNodeTransferData) source.getTransferData(TreeNode.cNodeFlavor);
				if (nodeData != null) {
					// Same cross-document rule as canAcceptData: a node from another document can
					// only be copied.
					if (nodeData.getSourceDocument() != model){
						operation=DropAction.Copy;
						dropContext.setDropAction(operation);
					}
					if (operation == DropAction.Move) {
						tree.perform(Messages.getString("BrowserTreeModel_MoveNodesOpName"), new VoidOperation() { //$NON-NLS-1$
							@Override
							public void execute() {
								QModelDocumentNode parentNode = (QModelDocumentNode) parent;
								final QModelDocumentNode node = nodeData.getSourceNode();
								CurrentSession.performInsecurely(new VoidOperation() {
									public void execute() {
										node.getParent().removeChild(node);
										// The index is converted after the removal, so it counts
										// the parent's children without the moved node.
										parentNode.addChild(node, viewToModel(parentNode, index));
									}
								});
								tree.selectNode(node);
							}
						});
						return true;
					}else if (operation==DropAction.Copy){
						Boolean success=tree.perform(Messages.getString("BrowserTreeModel_CopyNodesOpName"),new IOperation<Boolean>(){ //$NON-NLS-1$
							public Boolean perform() {
								QModelDocumentNode target=(QModelDocumentNode)parent;
								return model.pasteFromDrop(target, viewToModel(target, index), nodeData);
							}
						});
						// If the operation yields null, unboxing throws inside the try and the
						// drop reports false.
						return success;
					}
				}
			}else{
				for (DataFlavor flavor:source.getTransferDataFlavors()){
					for (IDropTargetHandler<? super QBrowserTreeModel> handler:targets){
						if (handler.supportsFlavor(flavor)){
							return handler.acceptDrop(dropContext);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Creates a temporary placeholder node for the given transfer to be used
	 * while dragging
	 */
	public Object createPlaceHolderNode(Transferable source, DropAction operation) {
		// Placeholders exist only for node and view flavors; any other transfer gets null.
		if (source.isDataFlavorSupported(TreeNode.cNodeFlavor)||source.isDataFlavorSupported(QInternalProjectedView.cViewFlavor)) {
			return new PlaceHolderNode();
		}
		return null;
	}

	/**
	 * Returns whether this node can be dragged.
	 *
	 * @param nodeToDrag your node to check
	 * @return true, if you can drag it
	 */
	public boolean canDrag(Object nodeToDrag) {
		// View nodes also need permission to hide or show their view. Every node needs permission
		// to change its parent's children.
		if (nodeToDrag instanceof QViewNode) {
			if (!QDocumentView.cCanHideShowView.checkPermission(((QViewNode) nodeToDrag).getViewModel(), null)) return false;
		}

		return QModelDocumentNode.cCanModifyChildren.checkPermission(((QModelDocumentNode) nodeToDrag).getParent(), null);
	}

	/**
	 * Called when a drag has started
	 */
	public void dragBegun() {
	}

	/**
	 * Called when a drag has ended
	 *
	 * @param dropped true for a successful drop from this source
	 */
	public void dragEnded(boolean dropped) {
		// Clears the cached transfer so the next drag builds a fresh one.
		this.currentTransfer = null;
	}

	/**
	 * Built on the first request of a drag and reused for every later request until dragEnded,
	 * whichever node is asked about.
	 */
	private transient Transferable currentTransfer;

	/**
	 * Collects contributions from the node and from its UI component into one collection. If
	 * neither contributes, the result is null and is not cached, so later calls try again.
	 */
	private Transferable getTransferable(Object node) {
		if (this.currentTransfer == null) {
			//document node level
			IDataFlavorContributor tc = AdaptableUtilities
					.getInterface(node, IDataFlavorContributor.class);
			SubxTransferableCollection transferable = null;
			if (tc != null) {
				transferable = new SubxTransferableCollection();
				tc.contributeTransferables(transferable);
			}

			//ui level (e.g. views)
			tc = AdaptableUtilities.getInterface(
					this.tree.getBrowser().findUIForDocumentNode((QModelDocumentNode)node, true), IDataFlavorContributor.class);
			if (tc != null) {
				if (transferable == null) {
					transferable = new SubxTransferableCollection();
				}
				tc.contributeTransferables(transferable);
			}

			this.currentTransfer = transferable;
		}

		return this.currentTransfer;
	}

	/**
	 * Tells you which data flavors this node understands
	 *
	 * @param node the data node you want to know about
	 * @return a list of supported data flavors
	 */
	public DataFlavor[] getDataFlavorsFor(Object node) {
		Transferable transferable = getTransferable(node);
		// Returns an empty array, not null, when nothing contributed.
		return transferable != null ? transferable.getTransferDataFlavors() : new DataFlavor[0];
	}

	/**
	 * Asks you to give us the data for that node in the given flavor
	 *
	 * @param node    the data node
	 * @param flavors the flavor to provide in
	 * @return the data in the given flavor
	 */
	public Object getDataForNode(Object node, DataFlavor flavors) {
		try {
			// A null transferable or an unsupported flavor throws here, and the caller gets null.
			return getTransferable(node).getTransferData(flavors);
		} catch (Exception e) {
			return null;
		}
	}

	/***************************************************************************
	 * Internal nodes for viewing stuff.
	 *
	 **************************************************************************/

	private class PlaceHolderNode extends TreeNode{
		/**
		 * Placeholder shown while dragging: it has an empty name, no children, is never hidden and
		 * is not alive, and its setters ignore their input.
		 */
		public void added() {
		}

		public boolean allowsChildren() {
			return false;
		}

		public boolean canSetName(String name) {
			return false;
		}

		public String getFullName() {
			return getName();
		}

		public String getName() {
			return "";
		}

		public boolean isHidden() {
			return false;
		}

		public void removed() {
		}

		public void setHidden(boolean hide) {
		}

		public void setName(String name) {
		}

		protected boolean isTransient() {
			return true;
		}

		@Override
		public String toString() {
			return getName();
		}

		@Override
		public boolean isAlive() {
			return false;
		}

		public String getUUID() {
			// The identifier comes from the identity hash in hexadecimal, so it is distinct per
			// instance only as far as identity hashes differ.
			return Integer.toHexString(System.identityHashCode(this));
		}

	}


	/**
	 * Only nodes that take no children are opened, through the UI component the browser finds for
	 * them; folders are ignored.
	 */
	public void open(Object node, MouseEvent e) {
		QModelDocumentNode docNode=(QModelDocumentNode)node;
		if (!docNode.allowsChildren()){
			QBrowserTreeNodeUI comp=tree.getBrowser().findUIForDocumentNode(docNode, true);
			comp.setOpen(true);
		}
	}

}
