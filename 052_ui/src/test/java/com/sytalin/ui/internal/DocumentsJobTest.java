package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * J9: a new model is saved to a file, closed, opened again from the File menu, saved and opened
 * from the recent files of a window that was open before, with its value in the model and the grid;
 * a recent file that is gone leaves the stored list.
 */
public class DocumentsJobTest extends AbstractProgramWindowTest
{
	@Test
	public void savesClosesAndOpens() throws Exception
	{
		final File file = new File( folder(), "saved.model" );
		final ModelFrame first = openNewModel();
		fire( first, "AppNewDoc" );
		final ModelFrame second = find( c -> c instanceof ModelFrame && c != first );
		assertNull( second.getFile() );
		type( second, "42" );

		fire( second, "DocSaveAs" );
		choose( find( c -> c instanceof JFileChooser ), file );
		find( c -> c == second && file.equals( second.getFile() ) && !second.isDirty() );
		assertTrue( file.length() > 0 );
		fire( second, "DocClose" );
		find( c -> c == first && !second.isShowing() );

		fire( first, "AppOpenDoc" );
		choose( find( c -> c instanceof JFileChooser ), file );
		final ModelFrame opened = find( c -> c instanceof ModelFrame && file.equals( ( (ModelFrame) c ).getFile() ) );
		assertEquals( 42, value( opened ), 0 );
		assertEquals( "42", shown( opened ) );

		type( opened, "7" );
		assertTrue( opened.isDirty() );
		fire( opened, "DocSave" );
		find( c -> c == opened && !opened.isDirty() );
		fire( opened, "DocClose" );
		find( c -> c == first && !opened.isShowing() );

		// the window open before the file was saved lists it first among its recent files
		assertEquals( "1 saved.model", menuItem( first, "OpenRecentFile1" ).getText() );
		fire( first, "OpenRecentFile1" );
		final ModelFrame recent = find( c -> c instanceof ModelFrame && file.equals( ( (ModelFrame) c ).getFile() ) );
		assertEquals( 7, value( recent ), 0 );
		assertEquals( "7", shown( recent ) );

		// a recent file that is gone leaves the list, also as the next session reads it back
		final File gone = new File( folder(), "gone.model" );
		assertTrue( gone.createNewFile() );
		onEventThread( () -> {
			Application.instance().updateRecentFilesList( gone );
			return null;
		} );
		assertTrue( gone.delete() );
		final List<File> kept = onEventThread( () -> {
			Application.instance().updateRecentFilesList( gone );
			Application.instance().updateRecentFilesPreferences( true, 4 );
			return new ArrayList<File>( Application.instance().getRecentFiles() );
		} );
		assertEquals( List.of( file ), kept );
	}

	/** A new folder under target */
	static File folder() throws Exception
	{
		return Files.createTempDirectory( new File( "target" ).getAbsoluteFile().toPath(), "j9" ).toFile();
	}

	/**
	 * Types the text into the grid's first cell as a user does, once the window takes input: the
	 * cell, the keys, Enter.
	 */
	static void type( final ModelFrame frame, final String text ) throws Exception
	{
		final MatrixGridComponent<?> grid = grid( frame );
		whenIdle( frame, () -> {
			grid.selectCell( new RowColumn( 0, 0 ), false );
			grid.dispatchEvent( new KeyEvent( grid, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, text.charAt( 0 ) ) );
			return null;
		} );
		onEventThread( () -> {
			final JTextComponent field = (JTextComponent) below( grid, c -> c instanceof JTextComponent && c.isShowing() );
			field.setText( text );
			field.dispatchEvent( new KeyEvent( field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n' ) );
			return null;
		} );
	}

	static MatrixGridComponent<?> grid( final ModelFrame frame ) throws Exception
	{
		return onEventThread( () -> (MatrixGridComponent<?>) below( frame, c -> c instanceof MatrixGridComponent && c.isShowing() ) );
	}

	/** The value of the grid's first cell in the model */
	static double value( final ModelFrame frame ) throws Exception
	{
		final QFullProjection projection = (QFullProjection) grid( frame ).getProjection();
		return onEventThread( () -> ( (QInternalMatrix) frame.getModel().getMatrices().get( 0 ) ).getCell( projection.getCoordinateAt( 0, 0 ) ).getValue().getNumberValue() );
	}

	/** The text the grid shows in its first cell */
	static String shown( final ModelFrame frame ) throws Exception
	{
		final QFullProjection projection = (QFullProjection) grid( frame ).getProjection();
		return onEventThread( () -> projection.getFormattedValueAt( 0, 0, true ) );
	}

	/** Picks the file in the file chooser an action shows */
	static void choose( final JFileChooser chooser, final File file )
	{
		SwingUtilities.invokeLater( () -> {
			chooser.setSelectedFile( file );
			chooser.approveSelection();
		} );
	}
}
