/*
 * Counts its runs in a shared counter that tests read before and after firing it. It is always
 * enabled, and it reports that it runs synchronously and outside a transaction.
 */
package com.dornelix.general.ui;

import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An action of the test plug-in that counts how often it runs.
 */
public class TestPingAction extends AbstractContextAction
{
	/**
	 * Static and shared by all instances, so tests compare the count before and after, never its
	 * absolute value.
	 */
	static final AtomicInteger cRuns = new AtomicInteger();

	@Override
	public void performAction( final IActionContext context, final XActionEvent event )
	{
		cRuns.incrementAndGet();
	}

	@Override
	protected boolean isEnabled( final IActionContext context )
	{
		return true;
	}

	@Override
	public boolean runInTransaction()
	{
		return false;
	}

	@Override
	public boolean runSynchronously()
	{
		return true;
	}
}
