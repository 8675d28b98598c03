/*
 * Creates a formula on the QHasFormulae target found in the context; enabling follows
 * canCreateFormula, and performing calls doCreateFormula without checking it again.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.spreadsheet.QHasFormulae;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public class ViewInsertFormulaAction extends AbstractTypedContextAction<QHasFormulae> {

	public ViewInsertFormulaAction() {
		super(QHasFormulae.class);
	}

	@Override
	protected boolean isEnabled(QHasFormulae target) {
		return target.canCreateFormula();
	}

	@Override
	protected void performAction(QHasFormulae target, IActionContext context, XActionEvent event) {
		target.doCreateFormula();
	}

}
