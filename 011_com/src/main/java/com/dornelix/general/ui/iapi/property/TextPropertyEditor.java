/*
 * Edits any value as text in a TextField with a one-pixel vertical and two-pixel horizontal
 * margin.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Insets;

public class TextPropertyEditor<T> extends AbstractValueBasedPropertyEditor<T> {

	public TextPropertyEditor() {
		TextField<T> field = new TextField<>();
		field.setMargin(new Insets(1, 2, 1, 2));
		setWidget(field);
	}


}
