package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.ui.internal.AbstractProgramWindowTest;
import com.sytalin.ui.internal.FormulaJobTest;
import com.sytalin.ui.internal.general.ModelFrame;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J35: Scripting > Scripting Console shows under the script what is wrong with it as it is typed:
 * a syntax error with the line it stands on, an import that the allowed-imports check refuses.
 */
public class ConsoleErrorsJobTest extends AbstractProgramWindowTest
{
	@Test
	public void consoleReportsErrors() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		final ModelFrame frame = openNewModel();
		fire( frame, "com.sytalin.scripting.ui.ShowConsole" );
		final GroovyTextArea area = find( c -> c instanceof GroovyTextArea && SwingUtilities.getAncestorOfClass( Console.class, c ) != null );
		final Console console = (Console) SwingUtilities.getAncestorOfClass( Console.class, area );
		final JLabel status = find( c -> c instanceof JLabel && SwingUtilities.isDescendingFrom( c, console ) );

		onEventThread( () -> {
			area.setText( "x = 1\ny = (2 +\n" );
			return null;
		} );
		FormulaJobTest.waitUntil( () -> status.getText().startsWith( "Unexpected input: '+' @ line 2," ) );

		onEventThread( () -> {
			area.setText( "import java.lang.reflect.Method\nMethod.simpleName" );
			return null;
		} );
		FormulaJobTest.waitUntil( () -> status.getText().contains( "Importing [java.lang.reflect.Method] is not allowed" ) );
	}
}
