package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptingPreferences;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.ui.internal.AbstractProgramWindowTest;
import com.sytalin.ui.internal.FormulaJobTest;
import com.sytalin.ui.internal.general.ModelFrame;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J35, J6: with a script time limit of 2 seconds (Tools > Preferences > Scripting > Timeouts), a
 * script that loops on in the Scripting Console is stopped at the limit and the console says so.
 */
public class ScriptTimeLimitJobTest extends AbstractProgramWindowTest
{
	@Test
	public void loopingConsoleScriptStopsAtTheTimeLimit() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		final ModelFrame frame = openNewModel();
		final QScriptingPreferences preferences = QScriptingPreferences.getPreferences();
		preferences.setScriptTimeout( 2 );
		preferences.commit();
		final JLabel status = runInConsole( frame, "while( true ) { Thread.sleep( 50 ) }" );
		FormulaJobTest.waitUntil( () -> status.getText().equals( "Error: The script was stopped after running 2 seconds." ) );
	}

	/**
	 * Opens Scripting > Scripting Console, types the script and, once it compiled, runs it as
	 * Ctrl+Enter does; the console's status line
	 */
	static JLabel runInConsole( final ModelFrame frame, final String script ) throws Exception
	{
		fire( frame, "com.sytalin.scripting.ui.ShowConsole" );
		final Console[] console = new Console[1];
		FormulaJobTest.waitUntil( () -> ( console[0] = (Console) below( frame, c -> c instanceof Console && c.isShowing() ) ) != null );
		final GroovyTextArea area = (GroovyTextArea) below( console[0], c -> c instanceof GroovyTextArea );
		final JLabel status = (JLabel) below( console[0], c -> c instanceof JLabel );
		onEventThread( () -> {
			area.setText( script );
			return null;
		} );
		FormulaJobTest.waitUntil( () -> status.getText().equals( "Press Ctrl+Enter to run." ) );
		onEventThread( () -> {
			area.getActionMap().get( "run-script" ).actionPerformed( null );
			return null;
		} );
		return status;
	}
}
