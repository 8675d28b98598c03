/*
 * A list that allows one selection and keeps the chosen value in its own field. setValue stores
 * the value and calls update, and updateSelection then selects the matching row or clears the
 * selection.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import javax.swing.ListSelectionModel;

public class SingleListWidget<T> extends AbstractListWidget<T>{
	
	private T value;
	
	public SingleListWidget(
			AbstractInspectorAction<T> action) {
		this(action, true);
	}
	
	public SingleListWidget(
			AbstractInspectorAction<T> action, boolean ensureValue) {
		this(action, ensureValue, null);
	}
	public SingleListWidget(
			AbstractInspectorAction<T> action, boolean ensureValue, 
			Converter<T, String> converter) {
		super(action, ensureValue, converter);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		
	}

	@Override
	public void setValue(T obj) {
		value = obj;
		update();
	}
	
	@Override
	protected void ensureOptions() {
		// Adds the current value, even null, to the options when it is not already there, so it
		// has a row.
		if(!options.contains(value)) {
			options.add(value);
		}
	}	

	@Override
	protected void updateSelection() {
		// A Number is first passed through Utils.filterNumberForDisplay with argument 1, and the
		// result replaces the stored value before the row lookup.
		value = (T)(value instanceof Number ? Utils.filterNumberForDisplay((Number)value, 1) :value);
		int index = ((Model)getModel()).indexOf(value);
		if(index >= 0) {
			getSelectionModel().setSelectionInterval(index, index);
		} else {
			getSelectionModel().clearSelection();
		}	
	}

	@Override
	protected boolean isNullSelection() {
		if(value == null)
			return true;
		return false;
	}	
}
