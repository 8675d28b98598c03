/*
 * Adds a horizontal page break where the action was invoked, passing the canvas x coordinate of
 * the mouse location to addPageBreak.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.iapi.XInternalCanvasParentUI;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Actions for adding a horizontal page break on a canvas
 * 
 *
 */
public class AddHorizontalPageBreakAction extends AbstractPageBreakAction {

	public void performAction(IActionContext context, XActionEvent event) {
		XInternalCanvasParentUI target = getTarget(context);
		
		getCanvas( target ).addPageBreak( getLocation(context).x, QPageBreak.Type.Horizontal);
	}

	
	@Override
	protected boolean isEnabled(IActionContext context) {
		
		// Disabled only when a horizontal break already lies under the mouse; a vertical break
		// there, or none at all, leaves it enabled, subject to the base class's layout checks.
		if( getPageBreak(context) != null && getPageBreak(context).getType() == QPageBreak.Type.Horizontal) return false;
		
		return true;
	}


}
