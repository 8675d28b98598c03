/*
 * Toggles the accounting number style: it reads true when the target's format equals the
 * accounting style for modelLocale, and switching off sets the locale's default format rather than
 * any earlier format.
 */
package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;

public class StyleCommaAction extends AbstractNumberFormatAction<Boolean> {
	@Override
	protected Boolean getCurrentValue(IHasNumberFormat propertyObject) {
		return NumberFormatManager.getInstance().getAccountingStyle(modelLocale).equals(propertyObject.getNumberFormat());
	}

	@Override
	protected void setValue(IHasNumberFormat.Mutable mutableObject, Boolean value) {
		// Unboxing: a null Boolean here throws NullPointerException.
		if (value) {
			mutableObject.setNumberFormat(NumberFormatManager.getInstance().getAccountingStyle(modelLocale));
		} else {
			mutableObject.setNumberFormat(XStandardNumberFormat.cFactory.getDefaultFormat(modelLocale));
		}
	}
}
