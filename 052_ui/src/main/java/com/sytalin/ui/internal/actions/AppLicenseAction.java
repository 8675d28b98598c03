/*
 * Application-level action that starts the Application's license wizard. The inherited final
 * performAction ends any current inline edit before calling this. It does nothing when no
 * Application is available.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Application-level Action that runs the License Wizard.
 * 
 *
 */
public class AppLicenseAction extends AbstractAppAction
{
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#performAction(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void performAction(Application app, IActionContext ctx)
	{
		app.runLicenseWizard();
	}
	
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#isEnabled(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	protected boolean isEnabled(Application app, IActionContext ctx)
	{
		// Enabled whenever an Application exists, because the inherited check already returns
		// false without one.
		return true;
	}
}
