/*
 * Acknowledges cycles on the formula table selection found in the context. Enabling follows
 * canAcknowledgeCycles, while performing checks only that a selection exists before calling
 * doAcknowledgeCycles.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.spreadsheet.QFormulaTableSelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ViewAcknowledgeCycles extends AbstractContextAction {

	@Override
	protected boolean isEnabled(IActionContext context) {
		QFormulaTableSelection target= context.getInterface(QFormulaTableSelection.class);
		if (target != null) {
			return target.canAcknowledgeCycles();
		}
		return false;
	}
	
	@Override
	public void performAction(IActionContext context, XActionEvent event) {
		QFormulaTableSelection target= context.getInterface(QFormulaTableSelection.class);
		if (target != null) {
			target.doAcknowledgeCycles();
		}
	}

}
