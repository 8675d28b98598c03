package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;

public class DocUpdateLinksAction extends AbstractSytalinDocAction
{

	public DocUpdateLinksAction()
	{
	}

	
	public boolean runSynchronously()
	{
		return true;
	}

	public boolean runInTransaction()
	{
		// The update runs as an async task of its own, which may not start inside a transaction.
		return false;
	}

	@Override
	public void performAction( ModelFrame inTarget )
	{
		inTarget.updateLinks();
	}

	@Override
	protected boolean isEnabled( ModelFrame inTarget )
	{
		// Enablement defers to the frame's canUpdateLinks check.
		return inTarget.canUpdateLinks();
	}



}
