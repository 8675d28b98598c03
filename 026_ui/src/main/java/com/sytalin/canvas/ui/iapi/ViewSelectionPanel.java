/*
 * Shows a dialog that lists projection entries and returns the one the user picks, or null when
 * the dialog does not end in OK. showDialog builds the panel, wraps it in a SubxDialog, shows it,
 * and then reads the dialog state to decide whether to return getSelectedView. The panel holds two
 * orderings of the same entries: the caller's list and a copy sorted by projection name. A
 * checkbox switches the list widget between them. Entries wrap either a matrix view or a named
 * projection behind the abstract ProjectionEntry type, whose toString gives the text shown in the
 * list.
 */
package com.sytalin.canvas.ui.iapi;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.AbstractListWidget;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ViewSelectionPanel extends DialogContentPane {

	/**
	 * Assigned later in the constructor than the checkbox action that uses it, so that action
	 * works only once construction has finished.
	 */
	AbstractListWidget<ProjectionEntry> viewList;
	
	/**
	 * Entry backed by a matrix view; the projection and the label are read from the view on each
	 * call, so they follow later changes to the view.
	 */
	public static class SpreadsheetViewEntry extends ProjectionEntry {
		protected QMatrixView view;
	
		public SpreadsheetViewEntry(QMatrixView view) {
			this.view = view;
		}
		
		@Override
		public QFullProjection getProjection() {
			return view.getProjection();
		}
	
		@Override
		public String toString() {
			return view.getFullName();
		}
	}
	
	/**
	 * Entry with a fixed label and projection given at construction; the list shows this label,
	 * but sorting uses the projection's own name.
	 */
	static public class GenericProjectionEntry extends ProjectionEntry {
		
		QProjection projection;
		String name;
		
		public GenericProjectionEntry(String name, QProjection projection) {
			this.name = name;
			this.projection = projection;
		}
		
		@Override
		public QProjection getProjection() {
			return projection;
		}

		@Override
		public String toString() {
			return name;
		}
		
	}
	

	/**
	 * Base type for list rows: getProjection feeds the sort comparator, and toString is the text
	 * the default cell renderer draws.
	 */
	public static abstract class ProjectionEntry {
		
		/**
		 * 
		 * @return a projection specifying either a view or a component
		 */
		public abstract QProjection getProjection();

		public abstract String toString();
	}
	
	/**
	 * Returns the selected entry only when the dialog state's result is OK after setVisible
	 * returns; any other result gives null.
	 */
	public static ProjectionEntry showDialog(QModelDocumentFrame parent, List<ProjectionEntry> views, String message, String warningMessage, String title) {

		ViewSelectionPanel panel = new ViewSelectionPanel(views, message, warningMessage);

		SubxDialog dialog = SubxDialog.createDialog(parent.getFrame(), title, true);
		panel.setDialog(dialog);
		// A fresh state is installed before showing, so the result checked below comes from this
		// showing only.
		dialog.setDialogState(new DialogState(null));
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.centerToOwner();
		// Pack first, then pin the packed size as the minimum, so the user cannot shrink the
		// dialog below its laid-out size.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setVisible(true);

		if (dialog.getDialogState().result == ReturnState.State.OK)
			return panel.getSelectedView();
		else
			return null;
	}

	ViewSelectionPanel(List<ProjectionEntry> views, String message, String warningMessage) {

		super(new MigLayout("insets dialog, gapy 6"));

		add(new JLabel(message), "wmin 0,wrap");

		// Sorting a copy leaves the caller's list and its order untouched. The comparator uses
		// String.compareTo on projection names, which is case-sensitive: "Zeta" sorts before
		// "alpha".
		final List<ProjectionEntry> sorted = new ArrayList<ProjectionEntry>(views);
		Collections.sort(sorted, new Comparator<ProjectionEntry>() {
			@Override
			public int compare(ProjectionEntry o1, ProjectionEntry o2) {
				return o1.getProjection().getName().compareTo(o2.getProjection().getName());
			}
		});

		final JCheckBox sortBox = new JCheckBox();
		sortBox.setAction(new AbstractInspectorAction<Boolean>() {
			@Override
			protected void performAction(ActionEvent e) {
				// Checked shows the sorted copy; unchecked restores the caller's order.
				if (sortBox != null && sortBox.isSelected())
					viewList.setOptions(sorted);
				else
					viewList.setOptions(views);
			}
		});
		sortBox.setText(Messages.getString("ViewSelectionPanel_Sort_Label"));
		sortBox.setFocusable(false);
		// Starts unchecked, which matches the widget's initial options, the caller's list returned
		// by getCurrentOptions.
		sortBox.setSelected(false);

		// The widget's action reports the caller's list as its options and does nothing on
		// selection; committing happens through the dialog buttons or a double-click.
		viewList = new SingleListWidget<ProjectionEntry>(new AbstractInspectorAction<ProjectionEntry>() {
			@Override
			public void setCurrentOptions(Collection<? extends ProjectionEntry> value) {
				super.setCurrentOptions(value);
			}

			@Override
			public Collection<? extends ProjectionEntry> getCurrentOptions() {
				return views;
			}

			@Override
			protected void performAction(ActionEvent e) {
			}

		}, true);
		// A double-click on a row commits exactly as pressing OK would.
		viewList.setDoubleClickAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				performOKAction();
			}
		});

		// The plain renderer draws each row as the entry's toString.
		viewList.setCellRenderer(new DefaultListCellRenderer());

		add(new JScrollPane(viewList), "push, grow, wrap");
		// The warning line is added only when a warning is given; the html prefix renders it in
		// italics.
		if (warningMessage != null)
			add(new JLabel("<html><i>" + warningMessage), "wmin 0, wrap"); //$NON-NLS-1$
		// A Swing component has one parent, so the later buttons.add moves this checkbox into the
		// button row.
		add(sortBox);

		MigButtonPanel buttons = createButtonPanel();
		buttons.add(sortBox);
		add(buttons, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$

		// Preselecting the first entry lets OK without a click return it; with an empty list
		// nothing is selected and getSelectedView returns null.
		if (views.size() > 0)
			viewList.setSelectedIndex(0);
	}

	/**
	 * 
	 * @return the entry selected in the dialog, or null if none
	 */
	public ProjectionEntry getSelectedView() {
		// Checks the widget's selected value for null, but returns the widget's value.
		if (viewList.getSelectedValue() != null)
			return viewList.getValue();
		else
			return null;
	}
}
