package com.dornelix.scripting.ui.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * A script canceled during pause (its thread interrupted, as the script runner does on Cancel)
 * stops there instead of going on with its next command.
 */
public class UtilityMethodsTest
{
	@Test
	public void canceledPauseStopsTheScript() throws Exception
	{
		final AtomicBoolean continued = new AtomicBoolean(), interrupted = new AtomicBoolean();
		final Thread script = new Thread( () -> {
			try
			{
				UtilityMethods.pause( 30 );
				continued.set( true );
			}
			finally
			{
				interrupted.set( Thread.currentThread().isInterrupted() );
			}
		} );
		script.setDaemon( true );
		script.start();
		Thread.sleep( 300 );
		script.interrupt();
		script.join( 10000 );
		assertFalse( script.isAlive() );
		assertFalse( continued.get() );
		assertTrue( interrupted.get() );
	}
}
