/*
 * Runs automatic skip generation on the formula table selection found in the action context. With
 * no context or no such selection, the action is disabled and does nothing.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.spreadsheet.QFormulaTableSelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ViewInsertSkips extends AbstractContextAction {

	protected boolean isEnabled(IActionContext context) {
		QFormulaTableSelection target = null;
		// Only isEnabled guards against a null context; performAction calls the context directly.
		if (context != null) {
			target = context.getInterface(QFormulaTableSelection.class);
		}
		if (target != null) {
			return target.canAutoGenerateSkips();
		}
		return false;
	}

	public void performAction(IActionContext context, XActionEvent event) {
		QFormulaTableSelection target = context.getInterface(QFormulaTableSelection.class);
		if (target != null) {
			target.autoGenerateSkips();
		}
	}

}
