package com.dornelix.document.ui.iapi;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Waiting for, finding and driving Swing components from a test thread.
 */
public final class UITestSupport
{
	private UITestSupport()
	{
	}

	/**
	 * Runs the callable on the event dispatch thread and gives its result; fails after 20 s.
	 */
	public static <T> T onEdt( final Callable<T> callable ) throws Exception
	{
		final FutureTask<T> task = new FutureTask<T>( callable );
		SwingUtilities.invokeLater( task );
		try
		{
			return task.get( 20, TimeUnit.SECONDS );
		}
		catch( final ExecutionException e )
		{
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException( e.getCause() );
		}
		catch( final TimeoutException e )
		{
			throw new AssertionError( "The event dispatch thread did not run the task" );
		}
	}

	public static void waitFor( final String what, final BooleanSupplier condition ) throws InterruptedException
	{
		for( int ct = 0; ct < 400; ct++ )
		{
			if( condition.getAsBoolean() )
				return;
			Thread.sleep( 50 );
		}
		fail( "Timed out waiting for " + what );
	}

	/**
	 * @return the first component of the type in a showing window that the test accepts, waiting for one
	 */
	public static <T extends Component> T find( final Class<T> type, final Predicate<T> test ) throws Exception
	{
		final AtomicReference<T> found = new AtomicReference<T>();
		waitFor( "a " + type.getSimpleName(), () ->
		{
			try
			{
				found.set( onEdt( () ->
				{
					for( final Window window : Window.getWindows() )
						if( window.isShowing() )
						{
							final T component = find( window, type, test );
							if( component != null )
								return component;
						}
					return null;
				} ) );
			}
			catch( final Exception e )
			{
				throw new RuntimeException( e );
			}
			return found.get() != null;
		} );
		return found.get();
	}

	private static <T extends Component> T find( final Component component, final Class<T> type, final Predicate<T> test )
	{
		if( type.isInstance( component ) && test.test( type.cast( component ) ) )
			return type.cast( component );
		if( component instanceof Container )
			for( final Component child : ( (Container) component ).getComponents() )
			{
				final T found = find( child, type, test );
				if( found != null )
					return found;
			}
		return null;
	}

	/**
	 * Chooses the file in the file chooser that is showing, as a user would.
	 */
	public static void approveChooser( final File file ) throws Exception
	{
		final JFileChooser chooser = find( JFileChooser.class, c -> true );
		SwingUtilities.invokeLater( () ->
		{
			chooser.setSelectedFile( file );
			chooser.approveSelection();
		} );
	}
}
