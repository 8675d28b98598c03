/*
 * Clears the selection through the context's ICanSelect target, enabled only while that target
 * reports it can select none.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.actionable.ICanSelect;

/**
 * Select none
 * 
 *
 */
public class EditSelectNoneAction
extends AbstractSelectionAction {
	
	@Override
	public void performAction(ICanSelect target) {
		target.selectNone();
	}
	
	@Override
	protected boolean isEnabled(ICanSelect target) {
		return target.canSelectNone();
	}

}
