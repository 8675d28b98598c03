// Plain stand-in for a commercial executable-wrapper library that no registry serves.
package com.exe4j;

/**
 * Tells the running program that it was started again, with the new start's argument. Nothing
 * starts it a second time here, so the listener is only kept.
 */
public class Controller
{
	private static StartupListener listener;

	public static void registerStartupListener( final StartupListener startupListener )
	{
		listener = startupListener;
	}

	public interface StartupListener
	{
		void startupPerformed( String parameters );
	}
}
