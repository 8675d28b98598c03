package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Application-level Action which asks the Application to update itself to 
 * the latest.
 * 
 *
 */
public class AppUpdateAction extends AbstractAppAction
{
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#performAction(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void performAction(Application app, IActionContext ctx)
	{
		// Both enabling and running go through canUpdate, so changing it gates both.
		if (canUpdate())
			app.updateApplicaton(SytalinActionUtils.instance.getModelFrame(ctx));
	}
	
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#isEnabled(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	protected boolean isEnabled(Application app, IActionContext ctx)
	{
		return canUpdate();
	}
	
	/**
	 * Returns true if the Application is able to perform an update to itself.
	 * 
	 * @return true if app can update.
	 */
	public static boolean canUpdate()
	{
		// Fixed to true, so the action is enabled and runs whenever an Application exists.
		return true;
	}
}
