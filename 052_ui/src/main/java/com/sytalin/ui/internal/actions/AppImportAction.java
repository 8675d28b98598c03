package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Application-level Action which imports a file into a Document.
 * 
 *
 */
public class AppImportAction extends AbstractAppAction
{
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#performAction(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void performAction(Application app, IActionContext ctx)
	{
		// Imports into the context's ModelFrame, which may be null.
		app.doImport(SytalinActionUtils.instance.getModelFrame(ctx));
	}
	
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#isEnabled(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	protected boolean isEnabled(Application app, IActionContext ctx)
	{
		// Enabling depends only on the Application, not on a frame being present.
		return app.canImport();
	}
}
