/*
 * A do-nothing progress manager: every call returns at once, updates are dropped and checkCanceled
 * never throws, so code can report progress without checking for a missing manager.
 */
package com.dornelix.general.core.iapi.progress;

import com.dornelix.general.core.api.progress.IProgressManager;

/**
 * Shows nothing and is never cancelled; the manager of threads that have none.
 */
public final class NullProgressManager implements IProgressManager
{
	/**
	 * It holds no state, so one shared object serves all callers.
	 */
	private static final NullProgressManager cInstance = new NullProgressManager();

	private NullProgressManager()
	{
	}

	public static IProgressManager instance()
	{
		return cInstance;
	}

	@Override
	public void startCanCancel()
	{
	}

	@Override
	public void endCanCancel()
	{
	}

	@Override
	public void suppressCancel()
	{
	}

	@Override
	public void update( final double fraction )
	{
	}

	@Override
	public void update( final String text )
	{
	}

	@Override
	public void updateTitle( final String title )
	{
	}

	@Override
	public void checkCanceled()
	{
	}
}
