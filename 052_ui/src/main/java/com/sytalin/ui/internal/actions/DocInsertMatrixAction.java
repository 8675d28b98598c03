/*
 * Inserts a table into the model frame, enabled only when the frame reports it can, running
 * synchronously; the insertion itself is left to the frame.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;

public class DocInsertMatrixAction extends AbstractSytalinDocAction
{

	public DocInsertMatrixAction()
	{
	}

	@Override
	public void performAction( ModelFrame inTarget )
	{
		inTarget.insertTable();
	}

	@Override
	protected boolean isEnabled( ModelFrame inTarget )
	{
		return inTarget.canInsertTable();
	}

	public boolean runSynchronously()
	{
		return true;
	}

}
