package com.sytalin.ui.internal;

import com.sytalin.ui.internal.general.ModelFrame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J22, Restart as Viewer: the model closes, the program's start command runs and the program
 * stops. On Linux the start command is the program's script in the working folder, given -viewer;
 * here a stand-in script under target notes the arguments it ran with, in a working folder of the
 * test's own.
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

		final ModelFrame frame = openNewModel();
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
		assertEquals( "-viewer", Files.readString( marker.toPath() ).trim() );
		assertEquals( 0, Application.instance().getDocumentApplication().getOpenDocumentCount() );
		assertFalse( onEventThread( frame::isShowing ) );
	}
}
