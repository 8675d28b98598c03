package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.press;

import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.sytalin.ui.internal.general.ModelFrame;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * J22: Restart as Viewer on a changed model, Cancel at "Save changes?": the program stays and
 * runs on, so File > Exit asks again and, answered No, ends it.
 */
public class RestartCancelJobTest extends AbstractProgramWindowTest
{
	@Test
	public void exitsAfterACancelledRestart() throws Exception
	{
		final ModelFrame frame = openNewModel();
		DocumentsJobTest.type( frame, "42" );
		fire( frame, "AppRestartAsViewer" );
		press( find( c -> c instanceof JOptionPane ), UIManager.getString( "OptionPane.cancelButtonText" ) );
		await( () -> Application.instance().getApplicationStatus() == DocumentUIApplication.cRunning );
		assertTrue( onEventThread( frame::isShowing ) );

		fire( frame, "AppExit" );
		press( find( c -> c instanceof JOptionPane ), UIManager.getString( "OptionPane.noButtonText" ) );
		await( () -> Application.instance().getApplicationStatus() == DocumentUIApplication.cShutDown );
		assertFalse( onEventThread( frame::isShowing ) );
	}
}
