package com.dornelix.general.data.ui;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Finds and presses what the program shows, from the test's thread.
 */
final class Windows
{
	private Windows()
	{
	}

	/**
	 * Waits, 30 s at most, for a showing component that matches.
	 */
	@SuppressWarnings( "unchecked" )
	static <T extends Component> T find( final Predicate<Component> test ) throws Exception
	{
		for( int ct = 0; ct < 300; ct++ )
		{
			final Component[] found = new Component[1];
			SwingUtilities.invokeAndWait( () -> {
				for( final Window window : Window.getWindows() )
					if( window.isShowing() && found[0] == null )
						found[0] = search( window, test );
			} );
			if( found[0] != null )
				return (T) found[0];
			Thread.sleep( 100 );
		}
		fail( "Nothing showing matches" );
		return null;
	}

	static Component search( final Component c, final Predicate<Component> test )
	{
		if( c.isShowing() && test.test( c ) )
			return c;
		if( c instanceof Container )
			for( final Component child : ( (Container) c ).getComponents() )
			{
				final Component found = search( child, test );
				if( found != null )
					return found;
			}
		return null;
	}

	/**
	 * Presses the showing, enabled button with this text once it is there.
	 */
	static void click( final String text ) throws Exception
	{
		final AbstractButton button = find( c -> c instanceof AbstractButton && text.equals( ( (AbstractButton) c ).getText() ) && c.isEnabled() );
		SwingUtilities.invokeAndWait( button::doClick );
	}
}
