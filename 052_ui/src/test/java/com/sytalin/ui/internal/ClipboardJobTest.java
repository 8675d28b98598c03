/*
 * Runs one model window through the clipboard actions, each fired by its name, and checks every
 * result in the projection or on the system clipboard. The test builds the matrix and its formula
 * on the event thread and waits for calculation. It then repeats one pattern: select a range, fire
 * an action, and poll with waitFor until the projection or the clipboard shows the expected state.
 * The steps share the frame and view fields and must run in order, because later steps read cells
 * that earlier ones wrote.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.sytalin.ui.internal.spreadsheet.ModelingMatrixViewUI;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;


import org.junit.Test;

/**
 * J17: on a matrix whose column A2 is calculated as twice A1, cells copied, cut and pasted go
 * through the system clipboard as text; paste values pastes what calculated cells show; a cell's
 * format is copied onto another; the view is copied as a picture.
 */
public class ClipboardJobTest extends AbstractProgramWindowTest
{
	/**
	 * Set once at the start of the test; select reads view, so it can only be called after that.
	 */
	private ModelFrame frame;
	private ModelingMatrixViewUI view;

	@Test
	public void cutsCopiesAndPastes() throws Exception
	{
		frame = openNewModel();
		// Waits until the grid body is laid out with a non-zero width, so that selections and
		// actions reach a visible grid.
		find( c -> c instanceof MatrixGridBodyComponent && c.getWidth() > 0 );
		waitFor( () -> frame.getCurrentView() != null );
		view = onEventThread( () -> (ModelingMatrixViewUI) frame.getCurrentView().getView() );
		final QInternalFullProjection projection = view.getProjection();
		// rows B1, B2; columns A1, A2 (calculated), A3
		onEventThread( () -> {
			final QMatrix matrix = frame.getModel().getMatrices().get( 0 );
			matrix.getCategoryAt( 0 ).createChildItem();
			matrix.getCategoryAt( 0 ).createChildItem();
			matrix.getCategoryAt( 1 ).createChildItem();
			// Makes the calculated column twice the first one, so the 5 and 7 below show 10 and 14
			// there, which the paste-values step relies on.
			matrix.createFormula().setStringRepresentation( "A2 = A1 * 2" );
			// The arguments are text, row, column: 5 goes in row 0 and 7 in row 1, both in column
			// 0.
			projection.setFormattedValueAt( "5", 0, 0, false );
			projection.setFormattedValueAt( "7", 1, 0, false );
			// The bold on cell (0,0) is the format that CopyCellFormats takes later.
			projection.createCellRange( 0, 0 ).setFontBold( true );
			return null;
		} );
		// Waits off the event thread, so the calculated column already holds 10 and 14 before
		// anything is copied.
		frame.getModel().waitForCalculationToComplete();

		// The arguments are row1, column1, row2, column2, so this selects rows 0 to 1 of column 0,
		// the cells that hold 5 and 7.
		select( 0, 0, 1, 0 );
		fire( frame, "EditCopy" );
		// Rows are separated by a line feed; trim drops any line break at the end of the copied
		// text.
		waitFor( () -> "5\n7".equals( clipboardText().trim() ) );
		// Only the top-left target cell is selected; the two-row block is pasted down from it into
		// rows 0 and 1 of column 2.
		select( 0, 2, 0, 2 );
		fire( frame, "EditPaste" );
		waitFor( () -> "5".equals( projection.getFormattedValueAt( 0, 2, false ) ) && "7".equals( projection.getFormattedValueAt( 1, 2, false ) ) );

		// The clipboard still holds "5\n7" from the copy, so it is cleared first; the assertion
		// below then shows that the cut itself wrote that text.
		clearClipboard();
		select( 0, 2, 1, 2 );
		fire( frame, "EditCut" );
		waitFor( () -> "".equals( projection.getFormattedValueAt( 0, 2, false ) ) && "".equals( projection.getFormattedValueAt( 1, 2, false ) ) );
		assertEquals( "5\n7", clipboardText().trim() );

		// Copies the calculated column: 5 * 2 = 10 and 7 * 2 = 14.
		select( 0, 1, 1, 1 );
		fire( frame, "EditCopy" );
		waitFor( () -> "10\n14".equals( clipboardText().trim() ) );
		select( 0, 2, 0, 2 );
		// Pastes only what the cells show, so the targets get plain numbers and not the formula;
		// the next two checks confirm this.
		fire( frame, "PasteValues" );
		waitFor( () -> "10".equals( projection.getFormattedValueAt( 0, 2, false ) ) && "14".equals( projection.getFormattedValueAt( 1, 2, false ) ) );
		assertFalse( onEventThread( () -> projection.isCellCalculated( 0, 2 ) || projection.isCellCalculated( 1, 2 ) ) );
		assertEquals( 14.0, onEventThread( () -> projection.getCellAt( 1, 2 ).getValue().getNumberValue() ), 0 );

		select( 0, 0, 0, 0 );
		fire( frame, "CopyCellFormats" );
		select( 1, 2, 1, 2 );
		fire( frame, "PasteCellFormats" );
		waitFor( () -> projection.getCellFormatFor( projection.getCellAt( 1, 2 ).getLocation() ).isFontBold() );
		// whenIdle lets pending events run first, so the check that the cell above stayed plain
		// comes after the paste has been applied.
		assertFalse( whenIdle( frame, () -> projection.getCellFormatFor( projection.getCellAt( 0, 2 ).getLocation() ).isFontBold() ) );

		clearClipboard();
		// The clipboard was cleared just before, so the header-row text that startsWith waits for
		// must come from this copy.
		fire( frame, "EditCopyView" );
		waitFor( () -> clipboardText().startsWith( "B\tA1\tA2\tA3" ) );
		// Read only after the text flavor has appeared; the picture is expected on the clipboard
		// alongside that text.
		final BufferedImage picture = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.imageFlavor );
		assertTrue( picture.getWidth() > 0 && picture.getHeight() > 0 );
	}

	/** Selects the cells in the grid, as a drag over them does */
	private void select( final int row1, final int column1, final int row2, final int column2 ) throws Exception
	{
		onEventThread( () -> {
			view.getSpreadsheetComponent().getMatrixGrid().selectCells( row1, column1, row2, column2 );
			return null;
		} );
	}

	private static void clearClipboard()
	{
		// A null owner means no callback runs when another program later takes the clipboard.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents( new StringSelection( "" ), null );
	}

	/** The plain text on the system clipboard, as another program pastes it */
	private static String clipboardText() throws Exception
	{
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The string flavor is preferred. Otherwise the first text/plain flavor delivered as an
		// InputStream is read as UTF-8. With neither, the result is "", which makes a waitFor
		// condition fail rather than throw.
		if( clipboard.isDataFlavorAvailable( DataFlavor.stringFlavor ) )
			return (String) clipboard.getData( DataFlavor.stringFlavor );
		for( final DataFlavor flavor : clipboard.getAvailableDataFlavors() )
			if( flavor.isMimeTypeEqual( "text/plain" ) && flavor.getRepresentationClass() == InputStream.class )
				return new String( ( (InputStream) clipboard.getData( flavor ) ).readAllBytes(), StandardCharsets.UTF_8 );
		return "";
	}

	private static void waitFor( final Callable<Boolean> condition ) throws Exception
	{
		// Polls up to 100 times, 100 ms apart, about 10 seconds, evaluating the condition on the
		// event thread each time.
		for( int ct = 0; ct < 100 && !onEventThread( condition ); ct++ )
			Thread.sleep( 100 );
		// Evaluates the condition once more, so a timeout ends in an assertion failure.
		assertTrue( onEventThread( condition ) );
	}
}
