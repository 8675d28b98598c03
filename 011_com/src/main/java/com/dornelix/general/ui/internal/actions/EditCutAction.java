package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.actionable.ICanCopyPaste;

/**
 * Copy the selection to the system clipboard and delete the selection.
 * 
 *
 */
public class EditCutAction
extends AbstractEditAction {

	@Override
	public void performAction(ICanCopyPaste target) {
		target.cut();
	}
	
	@Override
	protected boolean isEnabled(ICanCopyPaste target) {
		// Disabled whenever the target reports it cannot cut.
		return target.canCut();
	}

}
