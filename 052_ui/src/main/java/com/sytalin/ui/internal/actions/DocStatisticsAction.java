/*
 * Shows the model statistics of a model frame, running synchronously and outside any transaction.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;

public class DocStatisticsAction extends AbstractSytalinDocAction
{

	public void performAction( ModelFrame inModelFrame )
	{
		inModelFrame.showModelStatistics();
	}

	public boolean runSynchronously()
	{
		return true;
	}

	public boolean runInTransaction()
	{
		return false;
	}

}
