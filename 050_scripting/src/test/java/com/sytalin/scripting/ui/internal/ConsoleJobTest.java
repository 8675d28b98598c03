/*
 * Opens a new model's window, shows its scripting console pane and runs one line through the
 * console's run-script action. It then waits until a label inside the console shows the line's
 * result.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Application;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J35: the scripting console of a model window runs the line typed in it against the model and
 * shows what it returned.
 */
public class ConsoleJobTest extends AbstractScriptingWindowTest
{
	@Test
	public void consoleRunsALineAgainstTheModel() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QModelDocumentFrame frame = onEventThread( () -> Application.instance().getUIForDocument( doc, true ) );
		onEventThread( () -> {
			frame.getFrame().setVisible( true );
			return frame.setToolPaneShowing( true, "scripting-console" );
		} );
		final GroovyTextArea area = find( c -> c instanceof GroovyTextArea && SwingUtilities.getAncestorOfClass( Console.class, c ) != null );
		onEventThread( () -> {
			// If the model has any matrix, the ternary gives 6 * 7 = 42, otherwise 0, so a 42
			// shows that the script could see the model.
			area.setText( "model.matrices.size > 0 ? 6 * 7 : 0" );
			area.getActionMap().get( "run-script" ).actionPerformed( null );
			return null;
		} );
		final Console console = (Console) SwingUtilities.getAncestorOfClass( Console.class, area );
		// find's polling of up to 30 s is the wait for the result; if no label in the console
		// holds 42 in that time, the test fails.
		find( c -> c instanceof JLabel && SwingUtilities.isDescendingFrom( c, console ) && String.valueOf( ( (JLabel) c ).getText() ).contains( "42" ) );
	}
}
