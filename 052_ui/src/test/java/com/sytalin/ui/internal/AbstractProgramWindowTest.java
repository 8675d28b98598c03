package com.sytalin.ui.internal;

import com.dornelix.document.ui.iapi.ApplicationLauncher;
import com.dornelix.framework.Launcher;
import com.dornelix.junit.SubxTestCase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Window tests that start the program as its command does, through the launcher with the id
 * Sytalin, on a thread of their own (the launcher holds it until the program stops). Each test
 * class runs in a JVM of its own (the program is a singleton), with a configuration folder of its
 * own; components are looked for in the showing windows.
 */
public abstract class AbstractProgramWindowTest extends SubxTestCase
{
	private Thread launcher;
	private final AtomicReference<Throwable> launchFailure = new AtomicReference<Throwable>();

	protected void start( final String... args )
	{
		launcher = new Thread( () -> {
			try
			{
				Launcher.run( "Sytalin", args );
			}
			catch( final Throwable t )
			{
				launchFailure.set( t );
			}
		}, "Launcher" );
		launcher.setDaemon( true );
		launcher.start();
	}

	@Override
	public void tearDown() throws Exception
	{
		if( launcher != null )
		{
			if( ApplicationLauncher.instance() != null )
				ApplicationLauncher.instance().stop();
			launcher.join( 30000 );
		}
		super.tearDown();
	}

	protected static <T> T onEventThread( final Callable<T> callable ) throws Exception
	{
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait( () -> {
			try
			{
				result.set( callable.call() );
			}
			catch( final Exception e )
			{
				failure.set( e );
			}
		} );
		if( failure.get() != null )
			throw failure.get();
		return result.get();
	}

	/**
	 * Waits up to 60 s for a component of a showing window that matches; fails at once when the
	 * launch failed.
	 */
	@SuppressWarnings( "unchecked" )
	protected <T extends Component> T find( final Predicate<Component> match ) throws Exception
	{
		for( int ct = 0; ct < 600; ct++ )
		{
			if( launchFailure.get() != null )
				throw new AssertionError( "The program did not start", launchFailure.get() );
			final Component found = onEventThread( () -> {
				for( final Window window : Window.getWindows() )
				{
					final Component c = window.isShowing() ? find( window, match ) : null;
					if( c != null )
						return c;
				}
				return null;
			} );
			if( found != null )
				return (T) found;
			Thread.sleep( 100 );
		}
		throw new AssertionError( "Not shown" );
	}

	private static Component find( final Component component, final Predicate<Component> match )
	{
		if( component.isShowing() && match.test( component ) )
			return component;
		if( component instanceof Container )
			for( final Component child : ( (Container) component ).getComponents() )
			{
				final Component c = find( child, match );
				if( c != null )
					return c;
			}
		return null;
	}
}
