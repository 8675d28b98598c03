/*
 * Enables a page-break reset only when the action context offers an ICanShowPageBreaks target that
 * reports it can reset, and then asks that target to clear every page break.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.core.api.ICanShowPageBreaks;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ClearPageBreaksAction extends AbstractContextAction
{
	ICanShowPageBreaks getTarget(IActionContext context)
	{
		return context.getInterface(ICanShowPageBreaks.class);
	}
	
	@Override
	public void performAction(IActionContext context, XActionEvent e) 
	{
		getTarget(context).resetAllPageBreaks();
	}

	@Override
	protected boolean isEnabled(IActionContext context) 
	{
		ICanShowPageBreaks target = getTarget(context);
		// A context without the interface gives null, which disables the action.
		return (target != null) && target.canResetAllPageBreaks();
	}
}
