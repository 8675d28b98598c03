/*
 * Wizard pane that lets the user reorder the names of the views to export. It keeps a working copy
 * of properties().exportViews in names, refilled each time the pane is about to be shown. On a
 * transition it writes a fresh copy back to exportViews. The JList reads that copy through
 * NameListModel. The up and down ReorderActions move the selected entry one place, and list
 * selection changes call update so the actions re-check whether they can run. Layout uses
 * SubxLayout relative constraints: the text spans the top, the list sits below it, and the buttons
 * sit below the list.
 */
package com.sytalin.ui.internal.export.wizard;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.ButtonPanel;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ExportNamesPane contains the GUI component for changing the Export Name Ordering screen
 * of the ExportWizard.
 */
public class ExportNamesPane extends ExportWizardPane {

	/**
	 * Working copy of the export view names; NameListModel reads and reorders it in place.
	 */
	private ArrayList<String> names;

	private JList nameList;

	private NameListModel nameListModel;

	/**
	 * nextPane is the pane that follows this one in the wizard sequence.
	 */
	public ExportNamesPane(WizardPane nextPane, ExportWizlet wizard) {
		super(wizard);
		setName("ExportNamesPane"); //$NON-NLS-1$
		setLayout(new SubxLayout());

		this.nextPane = nextPane;
		this.names = new ArrayList<String>();
		init();
	}

	private void init() {
		SubxLayout layout = (SubxLayout)getLayout();

		TextArea label = new TextArea();
		label.setText(Messages.getString("ExportNamesPane1")); //$NON-NLS-1$
		label.setBackground(getBackground());
		label.setEditable(false);
		add(label, "label"); //$NON-NLS-1$

		// Runs before nameList exists, so only the copy is filled and the change notification is
		// skipped.
		updateNameList();
		this.nameListModel = new NameListModel();
		this.nameList = new JList(this.nameListModel);
		this.nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A selection change calls update, so the enabled state of the up and down actions follows
		// the selected row.
		this.nameList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
			    update();
			}
		});
		this.nameList.setName("NameList"); //$NON-NLS-1$

		SubxScrollPane scrollPane = new SubxScrollPane(this.nameList, 20, 30);
		this.nameList.setMinimumSize(new Dimension(300, 150));
		add(scrollPane, "names");

		ReorderAction upAction = new ReorderAction(this, true);
		this.updateActions.add(upAction);
		ReorderAction downAction = new ReorderAction(this, false);
		this.updateActions.add(downAction);
		AbstractInspectorAction[] actions = new AbstractInspectorAction[] {
				upAction, downAction };

		ButtonPanel panel = new ButtonPanel.HorizontalButtonPanel(actions, 4);
		add(panel, "buttons"); //$NON-NLS-1$

		// The text is pinned to the container's left, top and right edges, so it spans the full
		// width.
		layout.addConstraint("label", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("label", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("label", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT)); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("names", AttributeType.LEFT, new AttributeConstraint("label", AttributeType.LEFT)); //$NON-NLS-1$ //$NON-NLS-2$
		// The list starts at the text's left edge, ends 5 pixels inside the container's right
		// edge, and sits 4 pixels below the text.
		layout.addConstraint("names", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -5)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("names", AttributeType.TOP, new AttributeConstraint("label", AttributeType.BOTTOM, 4)); //$NON-NLS-1$

		// The buttons line up with the list's left edge, 4 pixels below it.
		layout.addConstraint("buttons", AttributeType.LEFT, new AttributeConstraint("names", AttributeType.LEFT)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("buttons", AttributeType.TOP, new AttributeConstraint("names", AttributeType.BOTTOM, 4)); //$NON-NLS-1$
	}

	private void updateNameList() {
		this.names.clear();

		for (String str : this.properties().exportViews) {
			this.names.add(str);
		}

		// nameList is still null during the first call from init; later calls tell the list its
		// contents changed.
		if (this.nameList != null) {
			this.nameListModel.fireChanged();
		}
	}

	@Override
	public void transition(boolean forward, XWizard.Transition transition) {
		// A new ArrayList is stored, so later reordering in this pane does not alter the
		// properties' list until the next transition.
		this.properties().exportViews = new ArrayList<String>(this.names);
		super.transition(forward, transition);
	}

	@Override
	public void willTransitionTo(boolean forward) {
		// Refills before the pane is shown, picking up any change made to exportViews since this
		// pane was last left.
		updateNameList();
		super.willTransitionTo(forward);
	}

	private class NameListModel extends AbstractListModel {

		public NameListModel() {

		}

		/** {@inheritDoc} */
		public Object getElementAt(int index) {
			return ExportNamesPane.this.names
			.get(index);
		}

		/** {@inheritDoc} */
		public int getSize() {
			return ExportNamesPane.this.names.size();
		}

		/**
		 * Removes the entry and reinserts it move places away, then reselects it. For example,
		 * with [A, B, C], move(2, -1) removes C and inserts it at 1, giving [A, C, B] with row 1
		 * selected. The caller must keep index + move within 0..size-1.
		 */
		public void move(int index, int move) {
			String view = ExportNamesPane.this.names.remove(index);
			ExportNamesPane.this.names.add(index + move, view);
			fireContentsChanged(this, 0, ExportNamesPane.this.names.size());
			ExportNamesPane.this.nameList.setSelectedIndex(index + move);
		}

		public void fireChanged() {
			fireContentsChanged(this, 0, ExportNamesPane.this.names.size());
		}

	}

	private class ReorderAction extends AbstractWidgetAction<Void> {

		private boolean up;

		private ReorderAction(IUpdatable i, boolean up) {
			super(i);
			this.up = up;
			this.setName(this.up ?
					Messages.getString("ExportNamesPane2") : Messages.getString("ExportNamesPane3")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Expects a selection that can move in this direction; updateAction enables the action
		 * only in that case.
		 */
		public void performAction(IWidget<Void> target) {
			int sel = ExportNamesPane.this.nameList.getSelectedIndex();
			ExportNamesPane.this.nameListModel.move(sel, this.up ? -1 : 1);
		}

		@Override
		protected void init() {
			super.init();
		}

		@Override
		protected void updateAction() {
			// Moving up needs a selected row above 0, and moving down needs one below the last
			// row. With three names, row 0 enables only down, row 2 enables only up, and row 1
			// enables both.
			boolean enable = ExportNamesPane.this.nameList.getSelectedIndex() >= 0;
			enable = enable && (this.up ?
					ExportNamesPane.this.nameList.getSelectedIndex() > 0:
					ExportNamesPane.this.nameList.getSelectedIndex() < ExportNamesPane.this.nameList.getModel().getSize() - 1);
			setEnabled(enable);
		}
	}
}
