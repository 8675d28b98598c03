/*
 * Runs Field.ask on its own thread and reads the result only after joining that thread. It finds
 * the form through the dialog wait shared with the preferences-pane test and presses the button
 * named ok on the event thread. It then checks that the returned map holds exactly the asked key,
 * mapped to null, and that the form has closed.
 */
package com.dornelix.scripting.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The form of the scripts' ask: OK on a Calendar field left empty gives null for it, as an empty
 * Date field does.
 */
public class FieldTest
{
	@Test
	public void emptyCalendarFieldGivesNull() throws Exception
	{
		final AtomicReference<Map<String,Object>> result = new AtomicReference<Map<String,Object>>();
		// The map gives each field's name and type; this single entry asks for a Calendar named
		// due, and both leading arguments are passed as null.
		final Thread script = new Thread( () -> result.set( Field.ask( null, null, Collections.<String,Object>singletonMap( "due", Calendar.class ) ) ) );
		script.setDaemon( true );
		script.start();
		final JDialog dialog = ScriptingPreferencesPaneTest.waitForDialog();
		assertNotNull( dialog );
		// Swing components are touched only on the event thread, and invokeAndWait makes the click
		// finish before the join begins.
		SwingUtilities.invokeAndWait( () -> button( dialog, "ok" ).doClick() );
		script.join( 10000 );
		assertEquals( Collections.singleton( "due" ), result.get().keySet() );
		assertNull( result.get().get( "due" ) );
		assertFalse( dialog.isShowing() );
	}

	/**
	 * Searches depth first by component name, not by text, and returns the first AbstractButton in
	 * child order, or null when none matches; a nested container is searched before its later
	 * siblings.
	 */
	private static AbstractButton button( final Container container, final String name )
	{
		for( final Component c : container.getComponents() )
		{
			if( c instanceof AbstractButton && name.equals( c.getName() ) )
				return (AbstractButton) c;
			final AbstractButton inner = c instanceof Container ? button( (Container) c, name ) : null;
			if( inner != null )
				return inner;
		}
		return null;
	}
}
