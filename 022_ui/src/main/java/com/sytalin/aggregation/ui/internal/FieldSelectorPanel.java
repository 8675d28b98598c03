/*
 * Swing panel showing a tri-state checkbox tree rooted at an aggregation table, in which the user
 * ticks fields; getAggregationField shows it in a dialog and returns the ticked fields on OK.
 * Child objects, labels and cell components come from an IDataSourceBrowser looked up per data
 * source and cached. The selection lives in selectedFields. selectedFieldTables caches every table
 * that owns a selected field, plus all of its ancestors, and is rebuilt whenever a field node
 * changes. Node states are computed lazily from these two sets.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.IHasParentTable;
import com.sytalin.aggregation.core.api.IHasSource;
import com.sytalin.aggregation.ui.api.IDataSourceBrowser;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.tristate.AbstractTriStateTreeNode;
import com.dornelix.general.ui.iapi.tristate.TriState;
import com.dornelix.general.ui.iapi.tristate.TriStateCheckBox;
import com.dornelix.general.ui.iapi.tristate.TriStateTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import net.miginfocom.swing.MigLayout;

public class FieldSelectorPanel extends UpdatablePanel {

	IAggregationTable root;
	TriStateTree tree;
	/**
	 * Weak keys let a cached browser drop out once its data source is no longer referenced
	 * elsewhere.
	 */
	Map<IAggregatedDataSource, IDataSourceBrowser> browsers = new WeakHashMap<>();
	Set<IAggregationField> selectedFields = CollectionUtilities
			.createHashSet();
	/**
	 * Derived from selectedFields by rebuildParentCache, and must be rebuilt after every change to
	 * selectedFields.
	 */
	Set<IAggregationTable> selectedFieldTables = CollectionUtilities
			.createHashSet();

	public FieldSelectorPanel(IAggregationTable root,
			List<IAggregationField> selectedFields) {
		super(new MigLayout("insets 0, gapy 6"));
		JLabel label = new JLabel(
				Messages.getString("FieldSelectorPanel_InstructionsLabel"));
		add(label, "wrap");

		this.root = root;
		// For a null or empty list, both default empty sets stay as they are; otherwise the list
		// is copied into a new set, so duplicates collapse and later edits do not touch the
		// caller's list.
		if( selectedFields != null && selectedFields.size() > 0 ) {
			Set<IAggregationField> set = CollectionUtilities.createHashSet();
			for( IAggregationField field : selectedFields )
				set.add(field);
			this.selectedFields = set;
			rebuildParentCache();
		}

		// Put created tree in a scrollpane
		tree = new TriStateTree(new TriStateTreeNode(root)) {
			public String convertValueToText(Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				if (value instanceof IHasSource) {
					return getBrowser(((IHasSource) value).getSource())
							.getLabel((IHasSource) value);
				}
				else if( value != null ) {
					return value.toString();
				}
				return "";
			}
		};
		tree.setRootVisible(true);
		tree.setCellRenderer(new DataSourceCellRenderer());
		JScrollPane scrollPane = new JScrollPane(tree);
		add(scrollPane, "grow, push, wrap");
	}
	
	/**
	 * For each selected field, walks from its table up through getParentTable until the parent is
	 * null or a table is not an IHasParentTable. For example, a field in table C under B under
	 * root A adds C, B and A. A new set replaces the old one.
	 */
	private void rebuildParentCache() {
		Set<IAggregationTable> selectedTables = CollectionUtilities.createHashSet();
		for( IAggregationField field : selectedFields ) {
			IAggregationTable table = field.getTable();
			while( table != null ) {
				selectedTables.add(table);
				if( table instanceof IHasParentTable ) {
					table = ((IHasParentTable)table).getParentTable();
				}
				else
					table = null;
			}
		}
		selectedFieldTables = selectedTables;
	}

	public List<IAggregationField> getSelectedFields() {
		// Returns a fresh list, so callers cannot change the selection through it; its order
		// follows the hash set's iteration.
		return CollectionUtilities.createArrayList(selectedFields);
	}

	/**
	 * Tree node wrapping an object supplied by a data source browser.
	 */
	private class TriStateTreeNode extends AbstractTriStateTreeNode {
		Object value;
		/**
		 * Loaded on the first getChildren call and then kept, so later changes reported by a
		 * browser do not show up in this node.
		 */
		private List<TriStateTreeNode> children = null;

		public TriStateTreeNode(Object value) {
			this(value, null);
		}

		TriStateTreeNode(Object value, TriStateTreeNode parent) {
			this.value = value;
			setParent(parent);
		}

		public String getLabel() {
			if (value instanceof IHasSource) {
				IHasSource node = (IHasSource) value;
				return getBrowser(node.getSource()).getLabel(node);
			}
			else
				return null;
		}

		/**
		 * Children come only from getChildrenOf, so adding or removing them directly is refused.
		 */
		protected void addChild(AbstractTriStateTreeNode child) {
			throw new UnsupportedOperationException();
		}

		public List<TriStateTreeNode> getChildren() {
			if (children == null) {
				List<? extends Object> objects = getChildrenOf(value);
				List<TriStateTreeNode> kids = CollectionUtilities
						.createArrayList(objects.size());
				for (Object object : objects) {
					if( object instanceof IAggregationRowField ) {
						// do not include fields on row dimension
					}
					else {
						kids.add(new TriStateTreeNode(object, this));
					}
				}
				children = kids;
			}
			return children;
		}

		/**
		 * Return the TriState ignoring children. Values that are not fields return mixed.
		 */
		protected TriState getLocalState() {
			if (value instanceof IAggregationField) {
				if (selectedFields.contains(value)) {
					return TriState.SELECTED;
				} else {
					return TriState.UNSELECTED;
				}
			} else {
				return TriState.MIXED;
			}

		}

		public String getToolTipText() {
			return null;
		}

		public void removeChild(AbstractTriStateTreeNode child) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The computed state is cached in the inherited state field, where null means not yet
		 * computed. For example, a table holding field f1 (selected) and f2 (unselected) is seeded
		 * SELECTED by f1, then becomes MIXED at f2.
		 */
		public TriState getState() {
			if (state == null) {
				if (isLeaf()) {
					state = getLocalState();
				} else {
					// A table without any selected fields is unselected
					if( value instanceof IAggregationTable && !selectedFieldTables.contains(value) ) {
						state = TriState.UNSELECTED;
					}
					else {
						// The first counted child seeds the state. Any child that differs, or any MIXED
						// child, makes the node MIXED.
						for (TriStateTreeNode child : getChildren()) {
							// Child tables do not affect the state of a table
							if( value instanceof IAggregationTable && child.value instanceof IAggregationTable )
								continue;
							
							TriState childState = child.getState();
							if (state == null)
								state = childState;
							if (childState == TriState.MIXED
									|| childState != state) {
								state = TriState.MIXED;
								break;
							}
						}
						// Reached when every child was skipped, for example a table whose children
						// are all tables; it then takes its first child's state.
						if (state == null)
							state = getChildren().get(0).getState();
					}
				}
			}
			return state;
		}

		/**
		 * SELECTED and UNSELECTED are pushed down to every child except child tables of a table,
		 * while MIXED changes only this node. settingChildren is reset in finally even if a child
		 * throws, and the panel is updated after every call, including nested ones.
		 */
		public void setState(TriState state) {
			setLocalState(state);
			switch (state) {
			case SELECTED:
			case UNSELECTED:
				settingChildren = true;
				try {
					for (TriStateTreeNode node : getChildren()) {
						// Hack - tables only affect state of lower fields, not tables
						if( value instanceof IAggregationTable && node.value instanceof IAggregationTable )
							continue;
						
						node.setState(state);
					}
				} finally {
					settingChildren = false;
				}
				break;
			default:
			}
			stateChanged();
			FieldSelectorPanel.this.update();
		}

		/**
		 * Only field values change the selection, and the cache is rebuilt on each change, so
		 * ticking a table with n fields rebuilds it n times.
		 */
		protected void setLocalState(TriState state) {
			if( value instanceof IAggregationField ) {
				if( state == TriState.SELECTED ) {
					selectedFields.add((IAggregationField) value);
				}
				else if( state == TriState.UNSELECTED ) {
					selectedFields.remove(value);
				}
				rebuildParentCache();
			}
		}
	}

	/**
	 * Fields are always leaves; IHasSource values get their children from their browser, and
	 * anything else has none.
	 */
	public List<? extends Object> getChildrenOf(Object parent) {
		if (parent instanceof IAggregationField) {
			return Collections.emptyList();
		} else if (parent instanceof IHasSource) {
			return getBrowser(((IHasSource) parent).getSource()).getChildren((IHasSource) parent);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * On the first use of a source, the browser is fetched from the registry, bound to that source
	 * and to treeContext, and then cached.
	 */
	private IDataSourceBrowser getBrowser(IAggregatedDataSource source) {
		IDataSourceBrowser browser = browsers.get(source);
		if (browser == null) {
			browser = IDataSourceBrowser.cRegistry.getBrowser(source);
			browser.setContext(source, treeContext);
			browsers.put(source, browser);
		}
		return browser;
	}

	/**
	 * Shared context given to every browser in getBrowser.
	 */
	IDataSourceBrowser.TreeContext treeContext = new IDataSourceBrowser.TreeContext() {
		@Override
		public void treeChanged() {
		}
	};

	private class DataSourceCellRenderer extends JComponent
			implements
				TreeCellRenderer {

		TriStateCheckBox box = new TriStateCheckBox();

		DataSourceCellRenderer() {
			setLayout(new BorderLayout());
			add(box, BorderLayout.WEST);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			// One renderer instance serves every cell, so the previous cell's contents are removed
			// before the checkbox is added back.
			removeAll();
			box.setBackground(tree.getBackground());
			// The cast holds because the tree is built from a TriStateTreeNode root whose children
			// are all TriStateTreeNodes.
			TriStateTreeNode node = (TriStateTreeNode) value;
			box.setEnabled(node.isEnabled());
			box.setState(node.getState());
			add(box, BorderLayout.WEST);
			if (node.value instanceof IHasSource) {
				IHasSource hasSource = (IHasSource) node.value;
				Component c = getBrowser(hasSource.getSource())
						.getTreeCellRendererComponent(tree, node.value,
								selected, expanded, leaf, row, hasFocus);
				// A browser-supplied component takes the centre and the checkbox text is cleared;
				// without one, the checkbox shows the node's label and tooltip.
				if (c != null) {
					box.setText(null);
					box.setToolTipText(null);
					add(c, BorderLayout.CENTER);
				} else {
					box.setText(node.getLabel());
					box.setToolTipText(node.getToolTipText());
				}
			}
			return this;
		}
	}

	/**
	 * Display a selection dialog to choose aggregation fields.
	 * Return the fields that were chosen (if any).
	 */
	public static List<IAggregationField> getAggregationField(
			Component aOwner, IAggregationTable aRoot) {
		// Opens the dialog with nothing preselected.
		return getAggregationField(aOwner, aRoot, null);
	}
	
	public static List<IAggregationField> getAggregationField(
			Component aOwner, IAggregationTable aRoot, List<IAggregationField> selected) {
		SubxDialog dialog = SubxDialog.createDialog(aOwner, Messages
				.getString("FieldSelectorPanel_Title"), true);

		// Starts with no result; the dialog records its result here, and it is read after the
		// dialog closes.
		dialog.setDialogState(new DialogState(null));
		FieldSelectorPanel panel = new FieldSelectorPanel(aRoot, selected);

		DialogContentPane pane = new DialogContentPane(dialog, new MigLayout(
				"insets dialog, gapy 6"));
		pane.add(panel, "grow, push, wrap");
		pane.add(pane.createButtonPanel(),
				"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.centerToOwner();
		// The packed size becomes the minimum, so the dialog cannot shrink below its first layout.
		dialog.setMinimumSize(dialog.getSize());

		// The result is read right after this call, which relies on the dialog created above being
		// modal.
		dialog.setVisible(true);

		// Any result other than OK, such as cancel, gives an empty list rather than null.
		if (dialog.getDialogState().result == ReturnState.State.OK) {
			return panel.getSelectedFields();
		} else {
			return Collections.emptyList();
		}
	}
}
