/*
 * Turns the grid's current node-range selection into its nodes-only form and applies that to the
 * grid component. The action is enabled only when the selected projection range is a node range
 * that is not already nodes-only.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class SpreadsheetSelectionSelectNodesAction extends AbstractSpreadsheetSelectionAction {

	@Override
	protected boolean isEnabled(MatrixGridUISelection target) {
		boolean enabled = false;
		if (target != null && target.getSelectedProjectionRange() instanceof QInternalProjectionNodeRange) {
				enabled = !((QInternalProjectionNodeRange) target.getSelectedProjectionRange()).isNodesOnly();
		}
		return enabled;
	}

	public void performAction(IActionContext context, XActionEvent event) {
		MatrixGridUISelection uiSelection= getTarget(context);
		// The new range is built from the one returned by getInterface, while the type check below
		// uses getSelectedProjectionRange.
		QInternalProjectionNodeRange selection= uiSelection.getInterface(QInternalProjectionNodeRange.class);

		if (uiSelection.getSelectedProjectionRange() instanceof QInternalProjectionNodeRange) {
			// createViaSettingNodesOnly yields a new range, which replaces the grid's selection.
			uiSelection.getComponent().setSelection(selection.createViaSettingNodesOnly(), true);
		}
	}

}
