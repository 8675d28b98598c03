package com.dornelix.general.core.api.progress;

import com.dornelix.general.core.iapi.progress.NullProgressManager;

/**
 * The progress manager of the running thread, through which deep code reports progress.
 */
public final class ThreadProgressManager
{
	private static final ThreadLocal<IProgressManager> cCurrent = new ThreadLocal<IProgressManager>();

	private ThreadProgressManager()
	{
	}

	/**
	 * The thread's manager, or NullProgressManager.instance() when it has none; never null.
	 */
	public static IProgressManager getCurrent()
	{
		final IProgressManager manager = cCurrent.get();
		return manager != null ? manager : NullProgressManager.instance();
	}

	/**
	 * Sets the thread's manager; null removes it.
	 */
	public static void setCurrent( final IProgressManager manager )
	{
		if( manager == null )
			cCurrent.remove();
		else
			cCurrent.set( manager );
	}
}
