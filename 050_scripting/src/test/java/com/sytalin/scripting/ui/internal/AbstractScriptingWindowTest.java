/*
 * Prepares scripting window tests with a settings folder and preferences node of their own before
 * the base class's setup runs. It also gives them two helpers: one runs code on the Swing event
 * thread, and one polls the showing windows for a matching component. The public find calls
 * onEventThread each round, so every walk of the window tree happens on the event thread while the
 * test thread sleeps between rounds. The private find walks one component tree depth first.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Window tests of scripting: the scripting plug-in starts as the program's does, with its security
 * manager and a settings folder of the tests' own; components are looked for in the showing windows.
 */
public abstract class AbstractScriptingWindowTest extends AbstractSytalinCoreTestCase
{
	@Override
	public void setUp() throws Exception
	{
		// Only the first setUp in a JVM sets these, because after that the folder property is no
		// longer null, so later tests share the same temporary folder and preferences node.
		if( System.getProperty( "subx.userConfigurationDirectory" ) == null )
		{
			System.setProperty( "test.automated", "true" );
			System.setProperty( "subx.userConfigurationDirectory", Files.createTempDirectory( "scripting" ).toString() );
			SubxPreferences.instance().setPreferencesRootNode( "com/sytalin/test/scriptingui" );
		}
		super.setUp();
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
		// An exception thrown by the callable is caught on the event thread and rethrown here on
		// the calling thread, so the test fails with that exception itself.
		if( failure.get() != null )
			throw failure.get();
		return result.get();
	}

	/**
	 * Waits up to 30 s for a component of a showing window that matches.
	 */
	@SuppressWarnings( "unchecked" )
	protected static <T extends Component> T find( final Predicate<Component> match ) throws Exception
	{
		// 300 rounds with a 100 ms sleep after each give the 30 s; the first round that finds a
		// match returns at once, and only windows that are showing are searched.
		for( int ct = 0; ct < 300; ct++ )
		{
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
		// The component is tested before its children, and the first match in that depth-first
		// order wins.
		if( match.test( component ) )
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
