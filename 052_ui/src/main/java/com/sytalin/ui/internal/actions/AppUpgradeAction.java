/*
 * Opens a fixed store page in the system browser through Opener when performed. If opening throws
 * an IOException, it is reported through SoftException instead of being propagated.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.io.IOException;

/**
 * An action that will open the store page in a
 * web browser.
 * 
 *
 */
public class AppUpgradeAction extends AbstractAppAction
{
	/**
	 * Used both as the browser target and in the failure message, so the two always match.
	 */
	private static final String sSytalinURL =
		"http://www.product-site.example/store.htm";

	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#performAction(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void performAction(Application app, IActionContext ctx)
	{
		try
		{
			Opener.open(sSytalinURL);
		}
		catch (IOException e)
		{
			// The class name identifies where the failure was reported, and the caught exception
			// is passed along as the cause.
			SoftException.raise(
				"com.sytalin.ui.internal.actions.AppUpgradeAction",
				"Unable to open " +
					sSytalinURL +
					" in the browser",
				e);
		}
	}

	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#runInTransaction()
	 */
	@Override
	public boolean runInTransaction()
	{
		// Same as the inherited default; opening a browser page changes no document data.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#runSynchronously()
	 */
	@Override
	public boolean runSynchronously()
	{
		return true;
	}

}
