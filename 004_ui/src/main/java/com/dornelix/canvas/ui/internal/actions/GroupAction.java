package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Group the current selection set on a canvas.
 *
 */
public class GroupAction extends AbstractCanvasSelectionAction {

	/**
	 * @see AbstractCanvasSelectionAction#isEnabled(XCanvasSelection)
	 */
	@Override
	protected boolean isEnabled(XCanvasSelection target) {
		// The enabled state follows the selection's own canGroup rule.
		return target.canGroup();
	}

	/**
	 * @see AbstractCanvasSelectionAction#performAction(XCanvasSelection, IActionContext, XActionEvent)
	 */
	@Override
	protected void performAction(XCanvasSelection target, IActionContext context, XActionEvent action) {
		// The selection performs the grouping itself.
		target.group();
	}
}
