/*
 * Deletes the formula-table selection without clearing, enabled when the context offers a
 * QFormulaTableSelection that can delete.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.spreadsheet.QFormulaTableSelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class DeleteFormulaWithoutClearingAction extends AbstractContextAction {

	protected QFormulaTableSelection getTarget(IActionContext context) {
		return context.getInterface(QFormulaTableSelection.class);
	}

	/**
	 * Uses the same getTarget lookup as isEnabled but without a null check; isEnabled returns
	 * false when the context has no such selection.
	 */
	public void performAction(IActionContext context, XActionEvent event) {
		getTarget(context).deleteWithoutClearing();
	}

	@Override
	protected boolean isEnabled(IActionContext context) {
		QFormulaTableSelection target = getTarget(context);
		return target != null && target.canDelete();
	}
}
