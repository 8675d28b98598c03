/*
 * Boolean document action bound to the model document's ignore-all-filters flag. It is enabled
 * only when the frame has a model document that allows setting the flag. getValue and setValue
 * both go through getTarget(context) to that document.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.actions.AbstractBooleanSytalinDocAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Action to ignore all filters in the model document.
 */
public class IgnoreAllFiltersAction extends AbstractBooleanSytalinDocAction {
	@Override
	protected boolean isEnabled(QInternalModelDocumentFrame frame) {
		// The null check on the model document runs first, so canSetIgnoreAllFilters is never
		// called on a missing document.
		return frame.getModelDocument() != null && frame.getModelDocument().canSetIgnoreAllFilters();
	}

	@Override
	public Boolean getValue(IActionContext context) {
		return getTarget(context).getModelDocument().isIgnoreAllFilters();
	}

	@Override
	public void setValue(IActionContext context, Boolean value) {
		getTarget(context).getModelDocument().setIgnoreAllFilters(value);
	}
}
