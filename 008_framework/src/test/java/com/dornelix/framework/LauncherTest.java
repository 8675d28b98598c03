/*
 * Runs the Launcher on a test application and a test plugin that both log into a shared list. It
 * checks that the order is start, run, stop and that the framework is stopped afterwards, also
 * when the application id is unknown.
 */
package com.dornelix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LauncherTest
{
	/**
	 * Shared by the test plugin and test application; each launching test clears it first.
	 */
	static final List<String> events = new ArrayList<String>();

	public static class TestPlugin extends IPlugin.Adapter
	{
		@Override
		public void start()
		{
			events.add( "start" );
		}

		@Override
		public void stop()
		{
			events.add( "stop" );
		}

		public String getId()
		{
			return "com.dornelix.framework.test";
		}
	}

	public static class TestApplication implements IApplication
	{
		public void run( final List<String> args )
		{
			// Logs the arguments together with whether the framework counts as started during the
			// run.
			events.add( "run " + args + " " + Framework.instance().isStarted() );
		}
	}

	@Test
	public void runsTheApplicationBetweenPluginStartAndStop() throws Exception
	{
		events.clear();
		Launcher.run( "test-app", "a", "b" );

		assertEquals( Arrays.asList( "start", "run [a, b] true", "stop" ), events );
		assertFalse( Framework.instance().isStarted() );
	}

	@Test
	public void unknownApplicationEndsInLaunchException() throws Exception
	{
		events.clear();
		try
		{
			Launcher.run( "no-such-app" );
			fail();
		}
		catch( final Launcher.LaunchException e )
		{
			assertTrue( e.getCause().getMessage().contains( "no-such-app" ) );
		}
		// Even when the application cannot be found, the plugin is started and then stopped.
		assertEquals( Arrays.asList( "start", "stop" ), events );
	}

	@Test
	public void labelsComeFromPluginProperties()
	{
		final Element element = Extension.getExtensionElement( "com.dornelix.framework.Application", "application", "id", "test-app" );
		assertEquals( "Test application", element.getAttribute( "name" ) );
		Framework.instance().stop();
	}
}
