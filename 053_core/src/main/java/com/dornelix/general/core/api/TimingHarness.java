package com.dornelix.general.core.api;

import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Times stretches of work: exit() logs, at debug level, how long ago the matching enter() (same
 * task and group, same thread) was.
 */
public final class TimingHarness
{
	private static final Logger sLogger = Logger.getLogger( "com.dornelix.general.core.TimingHarness" );
	private static final ThreadLocal<Map<String,Long>> sStarts = ThreadLocal.withInitial( HashMap::new );

	private TimingHarness()
	{
	}

	public static void enter( final String task, final String group )
	{
		sStarts.get().put( group + '/' + task, Long.valueOf( System.nanoTime() ) );
	}

	public static void exit( final String task, final String group )
	{
		final Long start = sStarts.get().remove( group + '/' + task );
		if( start != null )
			sLogger.log( Level.cDebug, "{0}: {1} took {2} ms", group, task, Long.valueOf( ( System.nanoTime() - start.longValue() ) / 1000000 ) );
	}
}
