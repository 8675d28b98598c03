/*
 * Shows a category's node hierarchy as a tri-state checkbox tree in which checking or unchecking a
 * node filters it in or out of the axis. In popup mode, edits apply directly inside a long
 * transaction that the constructor opens and dismiss commits or rolls back. Otherwise each
 * selection runs as an undoable operation, and while the pane is shown it listens to the category
 * format so that filter changes made elsewhere refresh the tree. Search text keeps the nodes whose
 * names match the pattern, together with their ancestors.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategoryAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.PatternUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.swing.FilterableTreePanel;
import com.dornelix.general.ui.iapi.swing.SearchBox;
import com.dornelix.general.ui.iapi.tristate.AbstractTriStateTreeNode;
import com.dornelix.general.ui.iapi.tristate.TriState;
import com.dornelix.general.ui.iapi.tristate.TriStateTree;

import java.awt.Dimension;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class CategoryFilterPane extends UpdatablePanel implements SearchBox.SearchBoxClient {

	private QInternalCategoryAxis axis;
	private TriStateTree tree;
	private TreeNode root;
	private Pattern searchFilter = null;
	private ITransaction transaction;
	private boolean isPopup = true;
	private QCategory category;
	/**
	 * True only while this pane calls filterIn or filterOut, so that filterListener ignores the
	 * change events those calls cause.
	 */
	private volatile boolean initiatedChange = false;
	/**
	 * Coalesces a burst of filter events into one queued update.
	 */
	private volatile boolean updatePosted = false;

	public CategoryFilterPane(QCategory category, QCategoryAxis axis, IActionContext context, boolean isPopup) {

		this.axis = (QInternalCategoryAxis) axis;
		this.category = category;
		this.isPopup = isPopup;

		setLayout(isPopup ? new MigLayout() : new MigLayout("insets 0"));

		// The root wraps the category itself and builds its whole subtree of nodes when it is
		// constructed.
		this.tree = new TriStateTree(root = new TreeNode(category, null)) {
			@Override
			protected void setSelected(AbstractTriStateTreeNode node, TriState selection) {

				if (isPopup) {
					super.setSelected(node, selection);

				} else {
					// In non-popup mode each selection becomes one undoable step under the filter
					// undo name.
					context.perform(Messages.getString("CategoryFilterPane_FilterCategoryUndoName"),
							(IOperation) ((VoidOperation) () -> super.setSelected(node, selection)));
				}
			}
		};

		tree.setLargeModel(true);
		if (tree.getUI() instanceof BasicTreeUI)
			((BasicTreeUI) tree.getUI()).setRightChildIndent(9); // limit tab indentation

		tree.setRootVisible(true);
		tree.expandAll(); // seems we have to call it explicitly or things are weird

		String prompt = Messages.getString("CategoryFilterPane_SearchPrompt"); //$NON-NLS-1$

		add(new FilterableTreePanel(tree, this, isPopup).prompt(prompt), new CC().grow().push().wrap());

		if (isPopup) {
			setPreferredSize(new Dimension(300, 400));
			// The transaction is opened only for a popup; it stays open until dismiss is called.
			transaction = context.beginLongTransaction(Messages.getString("CategoryFilterPane_FilterCategoryUndoName")); //$NON-NLS-1$
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (!isPopup) {
			// Registration is paired with removeNotify. Popup panes never register, so they rely
			// on their own edits.
			axis.getFormatSource().getCategoryFormat(category).addListener(filterListener);
			updateOnce();
		}
	}

	@Override
	public void removeNotify() {
		if (!isPopup) {
			axis.getFormatSource().getCategoryFormat(category).removeListener(filterListener);
		}
		super.removeNotify();
	}

	@Override
	public void update(String searchText) {
		// A null or empty search clears the filter, and getChildren then returns the full child
		// lists.
		searchFilter = searchText == null || searchText.isEmpty() ? null : PatternUtilities.patternForSearchText(searchText);
		// The cached filtered lists are dropped before the reload so that they are rebuilt against
		// the new pattern.
		root.clearCaches();
		((DefaultTreeModel) tree.getModel()).reload();
		tree.expandAll(); // seems we have to call it explicitly or things are weird
		root.stateChanged();
	}

	private IPropertyObject.Mutable.Listener filterListener = new IPropertyObject.Mutable.Listener() {

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {

			// ignore filter changes we made ourselves
			if (property == QCategoryFormat.FILTER_PROPERTY && !initiatedChange) {
				updateOnce();
			}
		}
	};

	/**
	 * If an update is already queued, the call is dropped. The flag is reset before update runs,
	 * so an event that arrives during the update queues another one.
	 */
	protected void updateOnce() {
		if (!updatePosted) {
			updatePosted = true;
			XSwingUtilities.invokeLater(this, () -> {
				updatePosted = false;
				update();
			});
		}
	}

	@Override
	public void update() {
		// Rebuilds the root's children from the category, so nodes added or removed there show up,
		// and then refreshes the model, state and expansion.
		root.updateRootChildren();
		root.clearCaches();
		((DefaultTreeModel) this.tree.getModel()).reload();
		root.stateChanged();
		root.structureChanged();
		tree.expandAll();
	}

	public void dismiss(boolean cancel) {
		// Acts only once: the transaction is nulled, so a later call, or any call on a non-popup
		// pane, does nothing.
		if (isPopup && transaction != null) {
			if (cancel)
				transaction.rollback();
			else
				transaction.commit();
			transaction = null;
		}
	}

	public TriStateTree getTree() {
		return tree;
	}

	private class TreeNode extends AbstractTriStateTreeNode {

		private List<TreeNode> children = null;
		/**
		 * The filtered list is cached per search and reset by clearCaches.
		 */
		private List<TreeNode> filteredChildren = null;
		private QNode node;

		public TreeNode(QNode node, TreeNode parent) {
			this.node = node;

			setParent(parent);
			children = node.getChildren().stream().map(c -> new TreeNode(c, this)).collect(Collectors.toList());
		}

		/**
		 * Replaces the children but keeps the same category node at the root.
		 */
		public void updateRootChildren() {
			children = category.getChildren().stream().map(c -> new TreeNode(c, this)).collect(Collectors.toList());
		}

		@Override
		public String getLabel() {
			return node.getName();
		}

		public void clearCaches() {
			children.forEach(TreeNode::clearCaches);
			filteredChildren = null;
		}

		@Override
		public List<TreeNode> getChildren() {
			if (searchFilter != null) {
				// For example, if node A's name does not match but its child B matches, A stays in
				// its parent's filtered list and B stays in A's list.
				return filteredChildren == null? 
						(filteredChildren = children.stream().filter(TreeNode::isVisible).collect(Collectors.toList()))
						: filteredChildren;
			}

			return children;
		}

		public boolean isVisible() {
			if (searchFilter != null && !PatternUtilities.safePatternMatching(searchFilter, node.getName())) {
				// Recurses through getChildren, which fills the filtered caches of the whole
				// subtree while it checks.
				return getChildren().stream().anyMatch(TreeNode::isVisible);
			}
			return true;
		}

		@Override
		protected void addChild(AbstractTriStateTreeNode child) {
			// Structure comes only from the QNode children, so the tree's own add and remove
			// requests are ignored.
			;
		}

		@Override
		public void removeChild(AbstractTriStateTreeNode child) {
			;
		}

		@Override
		public String getToolTipText() {
			return null;
		}

		@Override
		protected TriState getLocalState() {
			// The state is read from the axis on each call rather than stored, so the tree always
			// reflects the current filter.
			return axis.isFiltered(node) ? TriState.UNSELECTED : TriState.SELECTED;
		}

		@Override
		protected void setLocalState(TriState state) {
			// Only a node with no children in the current list changes the axis. With a search
			// active that list is the filtered one, so a matching parent whose children are all
			// hidden is filtered itself.
			if (getChildren().isEmpty()) {
				initiatedChange = true;
				try {
					if (state == TriState.SELECTED) {
						axis.filterIn(node);
					} else {
						axis.filterOut(node);
					}
				} finally {
					// The finally block resets the flag even if the filter call throws, so later
					// outside changes are not ignored.
					initiatedChange = false;
				}
			}
		}
	}
}
