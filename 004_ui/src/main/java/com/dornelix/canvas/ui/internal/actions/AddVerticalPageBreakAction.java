/*
 * Adds a vertical page break where the action was invoked, passing the canvas y coordinate of the
 * mouse location to addPageBreak.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.iapi.XInternalCanvasParentUI;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Actions for adding a vertical page break on a canvas
 * 
 *
 */
public class AddVerticalPageBreakAction extends AbstractPageBreakAction {

	public void performAction(IActionContext context, XActionEvent event) {
		XInternalCanvasParentUI target = getTarget(context);
		
		getCanvas( target ).addPageBreak( getLocation(context).y, QPageBreak.Type.Vertical );
	}

	
	
	@Override
	protected boolean isEnabled(IActionContext context) {
		
		// Disabled only when a vertical break already lies under the mouse; a horizontal break
		// there, or none, leaves it enabled, subject to the base class's checks.
		if( getPageBreak(context) != null && getPageBreak(context).getType() == QPageBreak.Type.Vertical) return false;
		
		return true;
	}


	
}
