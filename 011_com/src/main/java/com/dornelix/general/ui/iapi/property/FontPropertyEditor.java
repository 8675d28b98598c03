/*
 * Edits a font name as a string in an editable combo box, whose suggested entries are
 * UIUtilities.cFontNames, set on each action this editor creates.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import javax.swing.JComboBox;

public class FontPropertyEditor extends AbstractValueBasedPropertyEditor<String> {

	@SuppressWarnings("unchecked")
	public FontPropertyEditor() {
		// The combo gets a string converter and is made editable, so a font name outside the list
		// can be typed in.
		super(new ComboBox(null, false, true, false));
		((ComboBox<String>) widget).setValueConverter(ValueConverters
				.getStringConverter());
		((JComboBox) widget).setEditable(true);
	}

	@Override
	protected AbstractInspectorAction<String> createAction() {
		AbstractInspectorAction<String> a = super.createAction();
		a.setCurrentOptions(UIUtilities.cFontNames);
		return a;
	}
}
