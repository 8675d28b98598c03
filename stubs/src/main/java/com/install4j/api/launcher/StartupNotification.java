// Plain stand-in for a commercial installer's launcher library that no registry serves.
package com.install4j.api.launcher;

/**
 * Tells the running program that it was started again, with the new start's argument. Nothing
 * starts it a second time here, so the listener is only kept.
 */
public class StartupNotification
{
	private static Listener listener;

	public static void registerStartupListener( final Listener startupListener )
	{
		listener = startupListener;
	}

	public interface Listener
	{
		void startupPerformed( String parameters );
	}
}
