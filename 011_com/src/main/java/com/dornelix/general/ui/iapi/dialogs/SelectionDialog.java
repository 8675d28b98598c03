/*
 * Lets the user check some of a collection of objects in a modal dialog. selectObjects builds the
 * dialog, installs a pane holding a message label, a check list of the options and the button
 * panel, then blocks in setVisible until the dialog closes. The check list's action copies each
 * new value into selectedObjects and refreshes the panel. OK is enabled only while at least one
 * item is checked. Cancel clears the selection, so getSelectedObjects then returns an empty set
 * rather than null.
 */
package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.CheckList;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog content pane for selecting some of a list of objects.
 */
public class SelectionDialog<T> extends DialogContentPane
{
	/**
	 * Without a generator, items are labelled by the check list's own getValueString.
	 */
	public static <T> Collection<T> selectObjects(Component parent, String title,
			String message, Collection<T> items, Collection<T> selectedItems,
			SelectionDialog.LabelGenerator<T> generator)
	{
		SubxDialog dialog = SubxDialog.createDialog(parent, title, true);

		SelectionDialog<T> contentPaneBuilder =
			new SelectionDialog<T>(dialog, items, selectedItems, message, generator);
		dialog.setContentPane(contentPaneBuilder);
		dialog.pack();
		dialog.pack();
		dialog.centerToOwner();
		// The packed size is the floor for later resizing by the user.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setVisible(true);

		// Runs only after the modal dialog is disposed, so it sees the final selection.
		return contentPaneBuilder.getSelectedObjects();
	}

	/**
	 * performAction stores the widget's collection and updates the panel, which re-runs
	 * updateAction and re-evaluates canPerformOKAction.
	 */
	AbstractWidgetAction<Collection<T>> action = new AbstractWidgetAction<Collection<T>>(){

		@Override
		protected void performAction(IWidget<Collection<T>> widget)
		{
			selectedObjects = widget.getValue();
			panel.update();
		}

		@Override
		protected void updateAction()
		{
			super.updateAction();
			// The check list gets a HashSet copy of the current selection, not the stored
			// collection itself.
			setCurrentValue(CollectionUtilities.createHashSet(selectedObjects));
		}
	};

	/**
	 * Holds the caller's initial selection until the first check-list change. It is null after
	 * Cancel.
	 */
	private Collection<T> selectedObjects;

	UpdatablePanel panel = new UpdatablePanel(new MigLayout(
			"insets 0, gapy 6", "", "[][]0[]"));

	SelectionDialog(SubxDialog dialog, Collection<T> options,
			Collection<T> selection, String message, final LabelGenerator<T> generator)
	{
		super(dialog, new MigLayout("insets dialog, gapy 6"));

		panel.addUpdatable(action);
		selectedObjects = selection;

		panel.add(new JLabel(message), "wrap");
		CheckList<T> checkList = new CheckList<T>(action, true, true){
			@Override
			protected String getValueString(T value)
			{
				if (generator != null) {
					return generator.getLabel(value);
				} else {
					return super.getValueString(value);
				}
			}
		};
		checkList.setValueOptions(options);
		// The check list takes all spare space, pushing the button panel to the bottom.
		panel.add(checkList,"push, grow, wrap");
		panel.add(createButtonPanel(),
		"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

		// The panel is at least, and prefers, 225 pixels wide.
		add(panel, "push, grow, width 225:225:");

		panel.update();
	}

	@Override
	public void performCancelAction()
	{
		// Clearing here is how Cancel differs from OK, since getSelectedObjects maps null to an
		// empty set.
		selectedObjects = null;
		dialog.dispose();
	}

	@Override
	public boolean canPerformOKAction()
	{
		if (super.canPerformOKAction())
		{
			// An empty or null selection keeps OK disabled even when the superclass would allow
			// it.
			if (selectedObjects != null && selectedObjects.size() > 0)
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public void performOKAction()
	{
		// Only disposes, because performAction has already stored the checked items.
		dialog.dispose();
	}

	public Collection<T> getSelectedObjects()
	{
		if (selectedObjects != null)
		{
			return selectedObjects;
		}

		return Collections.emptySet();
	}

	/**
	 * Figures out labels for model objects.
	 */
	public interface LabelGenerator<X> {
		/**
		 * Returns the label to display for the given item.
		 */
		String getLabel(X item);
	}
}
