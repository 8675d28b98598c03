/*
 * Builds scheduled executors whose threads carry numbered names and do not keep the JVM running.
 */
package com.dornelix.general.core.iapi;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TimerUtilities
{
	private TimerUtilities()
	{
	}

	/**
	 * A pool of daemon threads named by the pattern, whose "%d" is the thread's number.
	 */
	public static ScheduledExecutorService newScheduledThreadPool( final int threads, final String namePattern )
	{
		// One counter per pool, so numbering starts at 1 in each pool; e.g. the pattern "timer-%d"
		// gives "timer-1", then "timer-2".
		final AtomicInteger count = new AtomicInteger();
		final ThreadFactory factory = runnable ->
		{
			final Thread thread = new Thread( runnable, String.format( namePattern, Integer.valueOf( count.incrementAndGet() ) ) );
			// Daemon threads let the JVM exit while tasks are still scheduled.
			thread.setDaemon( true );
			return thread;
		};
		return Executors.newScheduledThreadPool( threads, factory );
	}
}
