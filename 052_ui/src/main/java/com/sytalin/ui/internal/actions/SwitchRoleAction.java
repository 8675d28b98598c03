/*
 * Shows the model frame's login screen so the user can switch role, running synchronously and
 * outside a transaction.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;

public class SwitchRoleAction extends AbstractSytalinDocAction {

	@Override
	public void performAction(ModelFrame target) {
		// Passes true and null to showLoginScreen.
		target.showLoginScreen(true, null);
	}

	@Override
	public boolean runInTransaction() {
		return false;
	}

	@Override
	public boolean runSynchronously() {
		return true;
	}

}
