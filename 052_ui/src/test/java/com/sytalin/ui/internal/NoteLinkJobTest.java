package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.ui.internal.dialogs.NoteEditPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.spreadsheet.HyperlinkDialog;
import com.dornelix.general.ui.iapi.swing.ImageDialog;
import com.dornelix.general.ui.iapi.widgets.FileNameField;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * J18 notes and links: a note written on a cell from the Edit menu, shown as the cell's flag until
 * the View menu hides notes, and deleted; a hyperlink and a picture put in a cell from the Insert
 * menu, the grid drawing the link's text and the picture. Setting and deleting the note each undo
 * and redo (J10).
 */
public class NoteLinkJobTest extends AbstractProgramWindowTest
{
	/** Sets the text of the dialog's field (by name, or its first text component) and presses its OK */
	static void fillAndOk( final Component pane, final String... namesAndTexts ) throws Exception
	{
		final AbstractButton ok = onEventThread( () -> {
			for( int ct = 0; ct < namesAndTexts.length; ct += 2 )
			{
				final String name = namesAndTexts[ct];
				final JTextComponent field = ConstraintJobTest.child( pane, JTextComponent.class, f -> name == null || name.equals( f.getName() ) );
				field.setText( namesAndTexts[ct + 1] );
				if( field instanceof JTextField )
					( (JTextField) field ).postActionEvent();
			}
			return ConstraintJobTest.child( SwingUtilities.getWindowAncestor( pane ), AbstractButton.class, b -> ConstraintJobTest.OK.equals( b.getText() ) );
		} );
		SwingUtilities.invokeLater( ok::doClick );
	}

	@Test
	public void notesHyperlinksAndPictures() throws Exception
	{
		final MatrixGridComponent<?> grid = FormatJobTest.gridWith( this, 0 );
		final ModelFrame frame = (ModelFrame) SwingUtilities.getWindowAncestor( grid );
		final QFullProjection projection = (QFullProjection) grid.getProjection();

		fire( frame, "NoteEdit" );
		fillAndOk( find( c -> c instanceof NoteEditPane ), null, "Check the rate" );
		FormatJobTest.waitFor( "the note is set", () -> "Check the rate".equals( onEventThread( () -> grid.getSpreadsheetSelection().getNote() ) ) );
		// notes show by default: the cell's flag; the View menu hides them
		assertTrue( FormatJobTest.painted( grid ).containsKey( "<flag>" ) );
		// J10: Undo takes the note and its flag away, Redo brings them back
		fire( frame, "DocUndo" );
		FormatJobTest.waitFor( "the note is undone", () -> onEventThread( () -> grid.getSpreadsheetSelection().getNote() ) == null );
		assertFalse( FormatJobTest.painted( grid ).containsKey( "<flag>" ) );
		fire( frame, "DocRedoRepeat" );
		FormatJobTest.waitFor( "the note is redone", () -> "Check the rate".equals( onEventThread( () -> grid.getSpreadsheetSelection().getNote() ) ) );
		assertTrue( FormatJobTest.painted( grid ).containsKey( "<flag>" ) );
		fire( frame, "ViewShowNotes" );
		FormatJobTest.waitFor( "the flag is hidden", () -> !FormatJobTest.painted( grid ).containsKey( "<flag>" ) );
		assertFalse( projection.isShowingNotes() );
		fire( frame, "NoteDelete" );
		FormatJobTest.waitFor( "the note is deleted", () -> onEventThread( () -> grid.getSpreadsheetSelection().getNote() ) == null );
		whenIdle( frame, () -> null );
		fire( frame, "DocUndo" );
		FormatJobTest.waitFor( "the deletion is undone", () -> "Check the rate".equals( onEventThread( () -> grid.getSpreadsheetSelection().getNote() ) ) );
		fire( frame, "DocRedoRepeat" );
		FormatJobTest.waitFor( "the note is deleted again", () -> onEventThread( () -> grid.getSpreadsheetSelection().getNote() ) == null );

		fire( frame, "Hyperlink" );
		fillAndOk( find( c -> c instanceof HyperlinkDialog ), "url-field", "http://example.com/rates", "text-field", "Rates" );
		FormatJobTest.waitFor( "the link is in the cell", () -> onEventThread( () -> projection.getCellAt( 0, 0 ).getValue().getStringRepresentation() ).contains( "http://example.com/rates" ) );
		assertTrue( FormatJobTest.painted( grid ).toString(), FormatJobTest.painted( grid ).containsKey( "Rates" ) );
		// an HTTPS link opens with its address ready to edit and stays HTTPS
		onEventThread( () -> {
			projection.setCellValue( QValueFactory.cInstance.createStringValue( "<html><a href=\"https://example.com/rates\">Rates</a></html>" ), 0, 0 );
			return null;
		} );
		fire( frame, "Hyperlink" );
		fillAndOk( find( c -> c instanceof HyperlinkDialog ), "url-field", "example.com/fees" );
		FormatJobTest.waitFor( "the link stays HTTPS", () -> onEventThread( () -> projection.getCellAt( 0, 0 ).getValue().getStringRepresentation() ).contains( "https://example.com/fees" ) );

		final File png = new File( "target/j18.png" ).getAbsoluteFile();
		ImageIO.write( new BufferedImage( 8, 8, BufferedImage.TYPE_INT_RGB ), "png", png );
		fire( frame, "Imagelink" );
		final ImageDialog images = find( c -> c instanceof ImageDialog );
		onEventThread( () -> {
			ConstraintJobTest.child( images, AbstractButton.class, b -> "file-choice".equals( b.getName() ) ).doClick();
			ConstraintJobTest.child( ConstraintJobTest.child( images, FileNameField.class, f -> true ), JTextField.class, f -> true ).setText( png.getPath() );
			return null;
		} );
		fillAndOk( images );
		FormatJobTest.waitFor( "the picture is in the cell", () -> onEventThread( () -> projection.getCellAt( 0, 0 ).getValue().getStringRepresentation() ).contains( "j18.png" ) );
		assertTrue( FormatJobTest.painted( grid ).toString(), FormatJobTest.painted( grid ).containsKey( "<image>" ) );
	}
}
