/*
 * Edits a font size in an editable combo box offering UIUtilities.cFontSizes. Typed text is parsed
 * as a float, whole values going into the widget are narrowed to Integer, and values read back are
 * always Float.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ValueConverter;

public class FontSizePropertyEditor extends
		AbstractValueBasedPropertyEditor<Number> {

	public FontSizePropertyEditor() {
		super(new ComboBox<Number>(null, false, true, false));
		@SuppressWarnings("unchecked")
		ComboBox<Number> combo = (ComboBox<Number>) widget;
		combo.setValueConverter(new ValueConverter<Number>() {

			// Numbers pass through unchanged; anything else is parsed from its text, so "14.5"
			// gives 14.5f, while null or unparsable text such as "big" gives null.
			public Number convert(Object value) {
				if (value instanceof Number)
					return (Number) value;
				else if (value != null) {
					try {
						return Float.parseFloat(value.toString());
					} catch (NumberFormatException e) {
						return null;
					}
				} else {
					return null;
				}
			}
		});
		// Allow user to enter their own unusual values
		combo.setEditable(true);

	}

	@Override
	protected AbstractInspectorAction<Number> createAction() {
		AbstractInspectorAction<Number> a = new WidgetAction();
		a.setCurrentOptions(UIUtilities.cFontSizes);
		return a;
	}

	/**
	 * Always reports the edited size as a Float.
	 */
	public Float getCellEditorValue() {
		Number value = super.getCellEditorValue();
		// A null edit stays null; for example Integer 12 is reported as 12.0f.
		return value == null ? null : Float.valueOf(value.floatValue());
	}

	/**
	 * Whole-number sizes are passed on as Integers.
	 */
	protected void setCellEditorValue(Number delegate) {
		// 12.0f equals its int part and becomes Integer 12, while 10.5f differs from 10 and is
		// passed on as it is.
		if (delegate != null && delegate.floatValue() == delegate.intValue()) {
			delegate = new Integer(delegate.intValue());
		}
		super.setCellEditorValue(delegate);
	}
}
