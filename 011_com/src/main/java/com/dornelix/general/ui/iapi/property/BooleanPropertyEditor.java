package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Edits a Boolean as a check box or as a combo box offering the boolean options. The style is
 * chosen at construction or later through configure.
 */
public class BooleanPropertyEditor extends
		AbstractValueBasedPropertyEditor<Boolean> {

	public final static int cCheckBoxStyle = 0;
	/**
	 * Any style other than cCheckBoxStyle gives a combo box.
	 */
	public final static int cComboBoxStyle = 1;

	public BooleanPropertyEditor() {
		// No widget exists until configure supplies one.
		super(null);
	}

	public BooleanPropertyEditor(int style) {
		super(style == cCheckBoxStyle ? new CheckBox(null)
				: new ComboBox<Boolean>(null));
		// Check boxes get a 5-pixel left inset.
		if (widget instanceof CheckBox) {
			((CheckBox) widget).setBorder(new EmptyBorder(0, 5, 0, 0));
		}
	}

	@Override
	protected AbstractInspectorAction<Boolean> createAction() {
		final AbstractInspectorAction<Boolean> action = super.createAction();
		// Fills the combo box's choices from CollectionUtilities.cBooleans.
		action.setCurrentOptions(CollectionUtilities.cBooleans);
		return action;
	}

	@Override
	public void configure(Map<String, Object> props) {
		int style = ObjectUtilities.getIntegerValue(props.get("style"));
		// Replaces the widget outright; the new one has no action until getEditorComponent
		// installs one. Unlike the constructor, this removes the combo box border on every
		// platform.
		widget = (style == cCheckBoxStyle) ? new CheckBox(null)
				: new ComboBox<Boolean>(null);
		if (style == cCheckBoxStyle) {
			((CheckBox) widget).setBorder(new EmptyBorder(0, 5, 0, 0));
		}
		else {
			((JComponent)widget).setBorder(null);
		}
	}
}
