/*
 * Shows one check box per option in a grid and keeps the checked options in a set. setValueOptions
 * builds a CheckBoxAction for each option, indexed into items, and registers it with the
 * UpdateManager. A click changes selectedItems and fires the grid's action. setValues replaces the
 * set, then manager.update() makes each CheckBoxAction re-read its checked state from the set.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.UpdateManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;

public class SelectionGrid<T> extends AbstractMultipleWidget<T> {
	List<T> items;
	HashSet<T> selectedItems;
	UpdateManager manager; //used to manage the checkbox action update
	boolean allowEmptySelection;
	public SelectionGrid(AbstractInspectorAction<Collection<T>> action, int numColumns) {
		this(action, numColumns, false);
	}
	public SelectionGrid(AbstractInspectorAction<Collection<T>> action, int numColumns, boolean allowEmptySelection) {
		// Zero rows lets GridLayout add rows as needed, so 7 options in 3 columns take 3 rows.
		setLayout(new GridLayout(0, numColumns));
		selectedItems = new HashSet<T>();
		items = null;
		manager = new UpdateManager();
		this.allowEmptySelection = allowEmptySelection;
		setAction(action);
		// Passing the action's current options here builds the check boxes before any update
		// reaches them.
		setOptions(action.getCurrentOptions()); //When the action is created, we must supply the options to prevent NPE
	}
	
	@Override
	public Action getAction() {
		return action;
	}
	
	public void clearSelection() {
		selectedItems.clear();
	}
	
	/*
	 * This method is called when building the check box tile and when comparing against the current tile.
	 * We always return the toString of an object.
	 */
	protected String getValueString(Object value) {
		// A null option gets an empty label instead of failing.
		if(value == null)
			return "";
		return value.toString();
	}
	
	private class CheckBoxAction extends AbstractInspectorAction<Boolean> {
		int index;
		CheckBoxAction(int index) {
			super();
			this.index = index;
			setName(getValueString(items.get(index)));
		}
		@Override
		protected void performAction(ActionEvent e) {
			setCurrentValue(((CheckBox)e.getSource()).isSelected());
			if(((CheckBox)e.getSource()).getValue()) {
				selectedItems.add(items.get(index));
			} else { //user has unchecked a previously selected preset
				// Unless empty selection is allowed, unchecking the only selected item leaves it
				// in selectedItems, so the set cannot be emptied from the check boxes.
				if(selectedItems.size() > 1 || allowEmptySelection)
					selectedItems.remove(items.get(index));
			}
			WidgetAdapter.fireAction(SelectionGrid.this);	
		}
		@Override
		protected void updateAction() {
			setCurrentValue(selectedItems.contains(items.get(index)));
		}
	}

	@Override
	public void setValues(Collection<T> objects) {
		// The set is rebuilt only when the new collection differs, and a null collection empties
		// it. The update below runs either way.
		if(!ObjectUtilities.equals(objects, selectedItems)) {
			selectedItems.clear();
			if(objects != null)
				selectedItems.addAll(objects);
		}
		manager.update();
	}
	@Override
	public Collection<T> getValues() {
		// Returns the live set that the check boxes change, not a copy.
		return selectedItems;
	}
	@Override
	public void setValueOptions(Collection<? extends T> values) {
		if(values != null) {
			items = CollectionUtilities.createArrayList();
			items.addAll(values);
			// Actions of earlier check boxes are dropped so they are no longer refreshed.
			// selectedItems is kept, so selections of options that are gone stay in it.
			manager.clear();
			removeAll();
			for(int i=0; i<items.size(); i++) {
				AbstractInspectorAction<Boolean> action = new CheckBoxAction(i);
				manager.addUpdatable(action);
				add(new CheckBox(action));
			}
			manager.update();
		} else {
			// A null option list keeps the current items and check boxes.
			return; //retain already stored in options
		}
	}
	@Override
	public Collection<? extends T> getValueOptions() {
		return items;
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this, evt);
	}
}
