/*
 * Deletes through the context's ICanCopyPaste target, enabled only while that target reports it
 * can delete.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.actionable.ICanCopyPaste;

/**
 * Deletes the selected objects
 * 
 *
 */
public class EditDeleteAction
extends AbstractEditAction {
	
	@Override
	public void performAction(ICanCopyPaste target) {
		target.delete();
	}
	
	@Override
	protected boolean isEnabled(ICanCopyPaste target) {
		return target.canDelete();
	}

}
