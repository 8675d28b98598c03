package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.actionable.ICanCopyPaste;

/**
 * Copy the selection to the system clipboard.
 * 
 *
 */
public class EditCopyAction
extends AbstractEditAction {

	@Override
	public void performAction(ICanCopyPaste target) {
		target.copy();
	}
	
	@Override
	protected boolean isEnabled(ICanCopyPaste target) {
		return target.canCopy();
	}
	
	/**
	 * Override to say that we don't want to run in a transaction.
	 */
	@Override
	public boolean runInTransaction() {
		return false;
	}

}
