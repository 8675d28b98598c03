/*
 * Shows the function dialog of the formula-bearing target in the action context, running
 * synchronously. No isEnabled override is given here.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.spreadsheet.QHasFormulae;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public class ViewShowFunctionsDialogAction extends AbstractTypedContextAction<QHasFormulae> {

	public ViewShowFunctionsDialogAction() {
		super(QHasFormulae.class);
	}

	@Override
	protected void performAction(QHasFormulae target, IActionContext context, XActionEvent event) {
		target.showFunctionDialog();
	}

	/**
	 * The empty override replaces the base update step, so nothing on the action is changed from
	 * the target's state.
	 */
	@Override
	protected void updateAction(QHasFormulae target, IActionContext context, XAction action) {
	}

	public boolean runSynchronously() {
		return true;
	}
}
