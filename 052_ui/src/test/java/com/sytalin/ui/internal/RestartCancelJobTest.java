package com.sytalin.ui.internal;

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
		for( int ct = 0; ct < 100 && Application.instance().getApplicationStatus() != DocumentUIApplication.cRunning; ct++ )
			Thread.sleep( 100 );
		assertEquals( DocumentUIApplication.cRunning, Application.instance().getApplicationStatus() );
		assertTrue( onEventThread( frame::isShowing ) );

		fire( frame, "AppExit" );
		press( find( c -> c instanceof JOptionPane ), UIManager.getString( "OptionPane.noButtonText" ) );
		for( int ct = 0; ct < 100 && Application.instance().getApplicationStatus() != DocumentUIApplication.cShutDown; ct++ )
			Thread.sleep( 100 );
		assertEquals( DocumentUIApplication.cShutDown, Application.instance().getApplicationStatus() );
		assertFalse( onEventThread( frame::isShowing ) );
	}
}
