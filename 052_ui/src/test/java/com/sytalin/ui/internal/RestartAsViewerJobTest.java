package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.DocumentsJobTest.shown;

import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.menu.LaunchPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * J22, Restart as Modeler and as Viewer: the arguments Restart as Modeler gives the program's
 * start command (-modeler and the model's file), taken as the program takes those of its start,
 * open the model in the modeler. Restart as Viewer closes the model, runs the start command with
 * -viewer and the model's file and stops. On Linux the start command is the program's script in
 * the working folder; here a stand-in script under target notes the arguments it ran with, in a
 * working folder of the test's own.
 */
public class RestartAsViewerJobTest extends AbstractProgramWindowTest
{
	@Test
	public void restartsThroughTheStartCommand() throws Exception
	{
		final File folder = new File( "target/restart" ).getAbsoluteFile();
		folder.mkdirs();
		final File marker = new File( folder, "restarted" );
		marker.delete();
		final File script = new File( folder, "Sytalin-Modeler" );
		Files.writeString( script.toPath(), "#!/bin/sh\necho \"$@\" > \"" + marker + "\"\n" );
		assertTrue( script.setExecutable( true ) );

		start();
		find( c -> c instanceof LaunchPanel );
		final File model = ViewerStartJobTest.model( "restart", 42 );
		Application.instance().processArguments( Arrays.asList( "-modeler", model.getPath() ) );
		final ModelFrame frame = find( c -> c instanceof ModelFrame && model.equals( ( (ModelFrame) c ).getFile() ) );
		assertFalse( Application.instance().isViewerApplication() );
		assertEquals( "42", shown( frame ) );

		final String workingFolder = System.getProperty( "user.dir" );
		System.setProperty( "user.dir", folder.getPath() );
		try
		{
			fire( frame, "AppRestartAsViewer" );
			for( int ct = 0; ct < 300 && marker.length() == 0; ct++ )
				Thread.sleep( 100 );
		}
		finally
		{
			System.setProperty( "user.dir", workingFolder );
		}
		assertTrue( "the start command did not run", marker.length() > 0 );
		assertEquals( "-viewer " + model, Files.readString( marker.toPath() ).trim() );
		assertEquals( 0, Application.instance().getDocumentApplication().getOpenDocumentCount() );
		assertFalse( onEventThread( frame::isShowing ) );
	}
}
