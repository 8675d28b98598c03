/*
 * Runs the locate-file dialog for a missing file, cancels it through its content pane and checks
 * that the lookup hands back null.
 */
package com.dornelix.general.ui;

import static org.junit.Assert.assertNull;

import com.dornelix.general.ui.iapi.dialogs.FileFinderDialog;
import com.dornelix.general.ui.iapi.dialogs.OKCancelDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The locate-file dialog returns no replacement when cancelled.
 */
public class FileFinderDialogTest
{
	@Test
	public void cancellingReturnsNull() throws Exception
	{
		final File missing = new File( "missing.csv" );
		// Seeded with a non-null file, so a null at the end can only come from the dialog's
		// return.
		final AtomicReference<File> result = new AtomicReference<File>( new File( "not run" ) );
		SwingUtilities.invokeLater( () -> result.set( new FileFinderDialog().findReplacementFile( missing ) ) );
		final JDialog dialog = WindowTests.waitForDialog( OKCancelDialog.class );
		SwingUtilities.invokeAndWait( ( (OKCancelDialog) dialog.getContentPane() )::performCancelAction );
		// This empty task is queued after the cancel, so by the time it runs the first task has
		// stored its result.
		SwingUtilities.invokeAndWait( () -> { } );
		assertNull( result.get() );
	}
}
