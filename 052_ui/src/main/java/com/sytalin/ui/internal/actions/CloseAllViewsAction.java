/*
 * Closes every view of the given model frame, doing nothing when no frame is passed, and runs
 * synchronously.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;

public class CloseAllViewsAction extends AbstractSytalinDocAction
{

	public void performAction( ModelFrame inModelFrame )
	{
		if ( inModelFrame != null )
		{
			inModelFrame.closeAllViews();		// close ALL views in model
		}
	}

	public boolean runSynchronously()
	{
		return true;
	}

}
