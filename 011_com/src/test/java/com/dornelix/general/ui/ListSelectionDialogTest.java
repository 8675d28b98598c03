/*
 * Shows a list selection dialog over "a", "b" and "c" with "b" preselected, presses OK on the
 * event thread, then checks that run returns just "b" and that the dialog no longer shows.
 */
package com.dornelix.general.ui;

import static org.junit.Assert.assertEquals;

import com.dornelix.general.ui.iapi.dialogs.ListSelectionDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The list selection dialog returns the chosen entries when accepted.
 */
public class ListSelectionDialogTest
{
	@Test
	public void acceptingReturnsTheSelection() throws Exception
	{
		final ListSelectionDialog<String> chooser = new ListSelectionDialog<String>( "Choose", "Columns", null, false );
		final AtomicReference<List<String>> result = new AtomicReference<List<String>>();
		// Queued with invokeLater so the test thread stays free to find the dialog and press OK
		// while run is still waiting.
		SwingUtilities.invokeLater( () -> result.set( chooser.run( null, List.of( "a", "b", "c" ), List.of( "b" ) ) ) );
		final JDialog dialog = WindowTests.waitForDialog( ListSelectionDialog.class );
		SwingUtilities.invokeAndWait( chooser::performOKAction );
		SwingUtilities.invokeAndWait( () -> { } );
		assertEquals( List.of( "b" ), result.get() );
		assertEquals( false, dialog.isShowing() );
	}
}
