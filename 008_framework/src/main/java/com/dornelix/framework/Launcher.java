/*
 * Command-line entry that starts the shared framework, finds an application by id, runs it with
 * the remaining arguments, and then stops the framework.
 */
package com.dornelix.framework;

import java.util.Arrays;
import java.util.List;

public class Launcher
{
	public static class LaunchException extends Exception
	{
		LaunchException( final String message, final Throwable reason )
		{
			super( message, reason );
		}
		
	}
	
	public static void run( final String applicationId, final String... args ) throws LaunchException
	{
		run( applicationId, Arrays.asList( args ) );
	}
	
	/**
	 * Finds the "application" element whose id matches under "com.dornelix.framework.Application",
	 * runs it, and always stops the framework afterwards, even on failure.
	 */
	public static void run( final String applicationId, final List<String> args ) throws LaunchException
	{
		Framework.instance().start();
		try
		{
			// The id is compared with the attribute after "%" translation.
			final Element element = Extension.getExtensionElement( "com.dornelix.framework.Application", "application", "id", applicationId );
			if( element != null )
			{
				final IApplication application = (IApplication) element.createExecutableExtension( "class" );
				application.run( args );
			}
			else
			{
				// The catch below wraps this, like any other failure, in a LaunchException.
				throw new RuntimeException( "No application with id: " + applicationId );
			}
		}
		catch( final Exception e )
		{
			throw new LaunchException( "While running application: " + applicationId, e );
		}
		finally
		{
			// Stopping the shared instance lets a later run in the same JVM start it afresh.
			Framework.instance().stop();
		}
	}
	
	public static void main( final String[] args ) throws Exception
	{
		// Exit code 1 means usage error and 0 means success; a LaunchException propagates out of
		// main and never reaches the exit(0).
		if( args.length == 0 )
		{
			System.out.println( "Usage: " + Launcher.class.getName() + " <application-id> [<application args...>]" );
			System.exit( 1 );
		}
		else
		{
			// Example: arguments "app a b" run "app" with ["a", "b"].
			run( args[0], Arrays.asList( args ).subList( 1, args.length ) );
			System.exit( 0 );
		}
	}
}
