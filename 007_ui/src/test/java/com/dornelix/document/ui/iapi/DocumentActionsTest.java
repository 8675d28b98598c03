/*
 * Drives a notes application from end to end through its registered actions: typing with undo and
 * redo, page setup, saving through a file chooser, opening a second document, closing the first
 * and reopening the saved file. Steps that touch Swing state run on the event dispatch thread.
 * Steps that show a file chooser are only posted there, so the test thread can approve the chooser
 * and then poll for the outcome.
 */
package com.dornelix.document.ui.iapi;

import static com.dornelix.document.ui.iapi.UITestSupport.approveChooser;
import static com.dornelix.document.ui.iapi.UITestSupport.onEdt;
import static com.dornelix.document.ui.iapi.UITestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornelix.framework.Framework;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J9, J10, J12: the document actions registered in plugin.xml, run on the documents of a started
 * DocumentUIApplication.
 */
public class DocumentActionsTest
{
	/**
	 * Fetches the action bound to the id in the frame's action context and fires it at once with
	 * the frame as event source; the callers here run it on the event dispatch thread.
	 */
	private static void perform( final String actionId, final DocumentFrame frame )
	{
		ActionRegistry.instance().getAction( actionId, frame.getActionContext() ).actionPerformed( new ActionEvent( frame, 0, actionId ) );
	}

	@Test
	public void newEditUndoPageSetupSaveCloseAndOpen() throws Exception
	{
		Framework.instance().start();
		final File folder = Files.createTempDirectory( "notes" ).toFile();
		final NoteUIApplication app = new NoteUIApplication();
		app.getDocumentApplication().setAutosavePath( new File( folder, "auto" ).getPath() );
		app.getDocumentApplication().setDocumentPath( folder.getPath() );
		app.run( new ArrayList<String>() );
		waitFor( "the first document's frame", () -> app.getOpenDocumentWindowCount() == 1 && app.getOpenDocumentWindow( 0 ).isVisible() );
		final NoteFrame frame = (NoteFrame) app.getOpenDocumentWindow( 0 );
		final NoteDocument doc = (NoteDocument) frame.getDocument();

		onEdt( () ->
		{
			doc.setText( "hello" );
			assertTrue( doc.isDirty() );
			perform( "DocUndo", frame );
			assertEquals( "", doc.getText() );
			// Undoing back to the empty starting text also clears the dirty flag.
			assertFalse( doc.isDirty() );
			perform( "DocRedoRepeat", frame );
			assertEquals( "hello", doc.getText() );
			perform( "DocPageSetup", frame );
			assertEquals( PageFormat.LANDSCAPE, frame.pageFormat.getOrientation() );
			return null;
		} );

		final File file = new File( folder, "first.note" );
		// Posted rather than run through onEdt, since the save shows a file chooser that the test
		// thread still has to approve.
		SwingUtilities.invokeLater( () -> perform( "DocSave", frame ) );
		approveChooser( file );
		waitFor( "the save", () -> file.equals( doc.getFile() ) && !doc.isDirty() );

		onEdt( () ->
		{
			perform( "AppNewDoc", frame );
			return null;
		} );
		waitFor( "the new document", () -> app.getOpenDocumentWindowCount() == 2 );
		final DocumentFrame other = (DocumentFrame) app.getOpenDocumentWindow( 1 );
		onEdt( () ->
		{
			perform( "DocClose", frame );
			return null;
		} );
		waitFor( "the close", () -> app.getOpenDocumentWindowCount() == 1 && !doc.isAlive() );

		// Runs from the second frame, because by now the first frame's document has been closed.
		SwingUtilities.invokeLater( () -> perform( "AppOpenDoc", other ) );
		approveChooser( file );
		waitFor( "the opened document", () -> app.getOpenDocumentWindowCount() == 2 );
		// The reopened document is found by the saved file's canonical path.
		final NoteDocument opened = (NoteDocument) app.getDocumentApplication().findOpenDocument( file.getCanonicalPath() );
		assertEquals( "hello", opened.getText() );
		assertFalse( opened.isDirty() );
	}
}
