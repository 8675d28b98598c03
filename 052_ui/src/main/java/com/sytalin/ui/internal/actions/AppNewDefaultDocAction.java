package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Creates a Document based on the Default document.
 * 
 *
 */
public class AppNewDefaultDocAction extends AbstractAppAction
{
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#performAction(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void performAction(Application app, IActionContext ctx)
	{
		// The base default isEnabled applies, so this is enabled whenever an Application exists.
		app.createDefaultDocument();
	}
}
