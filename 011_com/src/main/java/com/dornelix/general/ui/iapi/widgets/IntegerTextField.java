/*
 * A whole-number text field: it hands its setup to the generic base and turns text into an
 * Integer.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

public class IntegerTextField extends NumberTextField<Integer> {
	public IntegerTextField(Integer initialValue, 
			AbstractInspectorAction<Integer> action,
			int digits,
			boolean actionEveryKeyStroke) 
	{
		super(initialValue, action, digits, actionEveryKeyStroke);
	}
	
	protected boolean isAllowScientficFormat() { return false; }
	
	/**
	 * Text that is not a plain int, including values past the int range such as "2147483648",
	 * gives null instead of throwing.
	 */
	public Integer parse(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	
}
