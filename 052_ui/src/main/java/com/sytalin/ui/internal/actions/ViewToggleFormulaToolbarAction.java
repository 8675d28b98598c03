/*
 * Binds the formula toolbar visibility of the context's formula-bearing target to a Boolean
 * inspector value. Reading, writing and enablement are each delegated to the target.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.spreadsheet.QHasFormulae;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

public class ViewToggleFormulaToolbarAction extends AbstractTypedInspectorAction<QHasFormulae, Boolean> {

	public ViewToggleFormulaToolbarAction() {
		super(QHasFormulae.class);
	}

	@Override
	protected Boolean getValue(QHasFormulae target) {
		// A null target reads as false here, while setValue and isEnabled call the target directly
		// and need it non-null.
		return target != null ? target.isShowingFormulaToolbar() : false;
	}

	@Override
	protected void setValue(QHasFormulae target, Boolean value) {
		target.setShowingFormulaToolbar(value);
	}

	@Override
	protected boolean isEnabled(QHasFormulae target) {
		return target.canSetShowingFormulaToolbar();
	}

}
