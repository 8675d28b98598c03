/*
 * Removes a page break found in the action context from its canvas. The action is enabled whenever
 * the context holds a page break.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.iapi.XInternalCanvasParentUI;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Delete the highlighted page break.
 *
 */
public class DeletePageBreakAction extends AbstractPageBreakAction {

	/**
	 * Removes the page break found in the context.
	 */
	public void performAction(IActionContext context, XActionEvent action) {
		
		XInternalCanvasParentUI target = getTarget(context);
		// The break is looked up from the context twice, and the canvas receives its location and
		// type rather than the break object itself.
		getCanvas(target).removePageBreak(getPageBreak(context).getLocation(), getPageBreak(context).getType());
		
	}

	/**
	 * @see AbstractPageBreakAction#isEnabled(IActionContext)
	 */
	@Override
	protected boolean isEnabled(IActionContext context) {
		
		if(getPageBreak(context) != null) {
			return true;
		} else {
			return false;
		}
		
	}

}
