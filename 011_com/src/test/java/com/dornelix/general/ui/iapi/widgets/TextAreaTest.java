/*
 * Wires a text area to a value action whose setter records every value it is given and keeps it
 * trimmed. The test changes the text twice on the event thread and appends a space. It then checks
 * that the empty text was never passed on, and that both the area and the action hold "new".
 */
package com.dornelix.general.ui.iapi.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.ui.iapi.actions.ValueAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A text area hands what is typed to its action and shows what the action keeps.
 */
public class TextAreaTest
{
	@Test
	public void theAreaShowsTheValueTheActionKeeps() throws Exception
	{
		final List<String> given = new ArrayList<String>();
		// A one-element array so the lambdas can write to it. It starts empty.
		final String[] kept = { "" };
		final ValueAction<String> action = new ValueAction<String>( () -> kept[ 0 ], ( v ) -> {
			given.add( v );
			kept[ 0 ] = v.trim();
		} );
		action.setUpdatable( action );
		final TextArea[] area = new TextArea[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			area[ 0 ] = new TextArea( action );
			area[ 0 ].setText( "old" );
			area[ 0 ].setText( "new" );
		} );
		// Inserting a space at 3 gives "new ", which the setter trims back to "new", the text the
		// area must show.
		SwingUtilities.invokeAndWait( () -> area[ 0 ].insert( " ", 3 ) );
		// An empty task lets work queued by the insert finish before the checks.
		SwingUtilities.invokeAndWait( () -> {} );
		assertFalse( given.contains( "" ) );
		assertEquals( "new", kept[ 0 ] );
		assertEquals( "new", area[ 0 ].getText() );
		assertTrue( action.isEnabled() );
	}
}
