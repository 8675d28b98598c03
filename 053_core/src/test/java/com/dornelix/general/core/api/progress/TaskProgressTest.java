/*
 * Tests how TaskProgress turns nested tasks into overall fractions for the current thread's
 * progress manager. A recording manager keeps each fraction and text in the order it receives
 * them.
 */
package com.dornelix.general.core.api.progress;

import static org.junit.Assert.assertEquals;

import com.dornelix.general.core.iapi.progress.NullProgressManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class TaskProgressTest
{
	private static class Recorder implements IProgressManager
	{
		final List<Object> seen = new ArrayList<Object>();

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
			seen.add( fraction );
		}

		@Override
		public void update( final String text )
		{
			seen.add( text );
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

	@After
	public void clear()
	{
		// The manager is set per thread, so it is cleared here to keep it out of other tests run
		// on this thread.
		ThreadProgressManager.setCurrent( null );
	}

	@Test
	public void nestedTasksSplitTheirStep()
	{
		final Recorder recorder = new Recorder();
		ThreadProgressManager.setCurrent( recorder );
		TaskProgress.beginTask( 4 );
		TaskProgress.increment();
		TaskProgress.beginTask( "inner", 2 );
		TaskProgress.update( 0.5 );
		TaskProgress.beginSuppress( "hidden" );
		TaskProgress.update( "not shown" );
		TaskProgress.endSuppress();
		TaskProgress.endTask();
		TaskProgress.endTask();
		// The outer task of 4 starts at 0.0, and one increment gives 0.25. The inner task of 2
		// splits the second quarter into steps of 0.125; it reports 0.25 and its name, and
		// update(0.5), half a step, gives 0.25 + 0.0625 = 0.3125. Text under beginSuppress is
		// dropped, though the suppress label itself shows.
		assertEquals( "[0.0, 0.25, 0.25, inner, 0.3125, hidden]", recorder.seen.toString() );
	}

	@Test
	public void threadsWithoutAManagerGetTheNullOne()
	{
		// With no manager set, getCurrent gives the null manager, and task calls still run.
		assertEquals( NullProgressManager.instance(), ThreadProgressManager.getCurrent() );
		TaskProgress.beginTask( 2 );
		TaskProgress.increment();
		TaskProgress.endTask();
	}
}
