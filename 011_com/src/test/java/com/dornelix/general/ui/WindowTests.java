package com.dornelix.general.ui;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Helpers for tests that open modal dialogs from the event thread.
 */
final class WindowTests
{
	private WindowTests()
	{
	}

	/**
	 * Waits up to ten seconds for a showing dialog whose content pane is of the given class.
	 */
	static JDialog waitForDialog( final Class<?> contentClass ) throws Exception
	{
		final long end = System.currentTimeMillis() + 10000;
		final AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		while( System.currentTimeMillis() < end )
		{
			SwingUtilities.invokeAndWait( () -> {
				for( final Window w : Window.getWindows() )
				{
					if( w instanceof JDialog && w.isShowing() && contentClass.isInstance( ( (JDialog) w ).getContentPane() ) )
						found.set( (JDialog) w );
				}
			} );
			if( found.get() != null )
				return found.get();
			Thread.sleep( 100 );
		}
		throw new AssertionError( "No dialog showing a " + contentClass.getSimpleName() );
	}
}
