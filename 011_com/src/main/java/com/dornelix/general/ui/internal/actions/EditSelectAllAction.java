/*
 * Selects everything through the context's ICanSelect target, enabled only while that target
 * reports it can select all.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.actionable.ICanSelect;

/**
 * Select All
 * 
 *
 */
public class EditSelectAllAction
extends AbstractSelectionAction {
	
	@Override
	public void performAction(ICanSelect target) {
		target.selectAll();
	}
	
	@Override
	protected boolean isEnabled(ICanSelect target) {
		return target.canSelectAll();
	}

}
