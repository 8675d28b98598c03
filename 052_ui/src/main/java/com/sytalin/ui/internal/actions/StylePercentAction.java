/*
 * Toggles a percent number format: it reads true when the target's format equals the one built
 * from percentStyle for modelLocale, and switching off sets the locale's default format rather
 * than any earlier format.
 */
package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;

public class StylePercentAction extends AbstractNumberFormatAction<Boolean>  {
	/**
	 * The same pattern builds the format in both methods, so the equality check in getCurrentValue
	 * matches what setValue applies.
	 */
	public static String percentStyle = "0.00%";
	protected XStandardNumberFormat style;

	@Override
	protected Boolean getCurrentValue(IHasNumberFormat propertyObject) {
		return XStandardNumberFormat.cFactory.getNumberFormat(percentStyle, modelLocale).equals(propertyObject.getNumberFormat());
	}

	@Override
	protected void setValue(IHasNumberFormat.Mutable mutableObject, Boolean value) {
		if (value) {
			mutableObject.setNumberFormat(XStandardNumberFormat.cFactory.getNumberFormat(percentStyle, modelLocale));
		} else {
			mutableObject.setNumberFormat(XStandardNumberFormat.cFactory.getDefaultFormat(modelLocale));
		}
	}
}
