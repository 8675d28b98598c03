/*
 * Edits a value picked from a combo box; the option collection, when present, is handed to each
 * action this editor creates.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.util.Collection;

public class ListPropertyEditor<T> extends
		AbstractValueBasedPropertyEditor<T> {

	protected Collection<T> options;
	
	protected ListPropertyEditor() {
		super(new ComboBox<T>(null));
	}

	public ListPropertyEditor(Collection<T> options) {
		super(new ComboBox<T>(null));
		this.options = options;
	}
	
	@Override
	protected AbstractInspectorAction<T> createAction() {
		AbstractInspectorAction<T> a = super.createAction();
		// A null collection, as left by the protected constructor until a subclass fills it,
		// leaves the action's options untouched.
		if (options != null) {
			a.setCurrentOptions(options);
		}
		return a;
	}

}
