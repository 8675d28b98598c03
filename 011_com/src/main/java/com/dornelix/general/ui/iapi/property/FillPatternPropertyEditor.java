/*
 * Offers every FillPattern constant in a fill-pattern combo box, whose action is created after the
 * enum constructor has filled the options.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.ui.iapi.widgets.FillPatternComboBox;

public class FillPatternPropertyEditor extends EnumEditor<FillPattern> {

	public FillPatternPropertyEditor() {
		super(FillPattern.class);
		setWidget(new FillPatternComboBox(createAction()));
	}

}
