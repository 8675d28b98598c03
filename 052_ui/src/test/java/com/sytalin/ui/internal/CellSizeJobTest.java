package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.spreadsheet.CellSizeDialog;

import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J16 cell size and word wrap: the column width and row height set in their dialogs from the
 * Format menu, and Wrap Text on the column, which the grid then draws in several lines.
 */
public class CellSizeJobTest extends AbstractProgramWindowTest
{
	private MatrixGridComponent<?> grid;
	private ModelFrame frame;

	/** Selects the first column (or row) item */
	private void select( final boolean column ) throws Exception
	{
		final QFullProjection projection = (QFullProjection) grid.getProjection();
		onEventThread( () -> {
			grid.selectNode( ( column ? projection.getColumnAxis() : projection.getRowAxis() ).getAxisNodeAtOffset( 0 ), false, true );
			return null;
		} );
	}

	/** Selects the first column (or row) item and sets its size in points in the dialog */
	private void size( final boolean width, final String points ) throws Exception
	{
		select( width );
		fire( frame, width ? "CellSizeWidth" : "CellSizeHeight" );
		NoteLinkJobTest.fillAndOk( find( c -> c instanceof CellSizeDialog ), null, points );
	}

	private Rectangle bounds() throws Exception
	{
		return onEventThread( () -> grid.getBody().getCellBounds( new RowColumn( 0, 0 ), true ) );
	}

	@Test
	public void cellSizeAndWordWrap() throws Exception
	{
		grid = FormatJobTest.gridWith( this, 0 );
		frame = (ModelFrame) SwingUtilities.getWindowAncestor( grid );
		final String text = "Sales of the northern region";
		onEventThread( () -> {
			( (QFullProjection) grid.getProjection() ).setCellValue( QValueFactory.cInstance.createStringValue( text ), 0, 0 );
			return null;
		} );

		size( true, "100 pt" );
		FormatJobTest.waitFor( "100 wide", () -> bounds().width == 100 );
		size( false, "40 pt" );
		FormatJobTest.waitFor( "40 high", () -> bounds().height == 40 );
		assertTrue( FormatJobTest.painted( grid ).containsKey( text ) );

		// the column again, its text on one line until it wraps
		select( true );
		fire( frame, "WordWrap" );
		// the warning that wrapping may not suit the styles the cells have
		final AbstractButton ok = find( c -> c instanceof AbstractButton && ConstraintJobTest.OK.equals( ( (AbstractButton) c ).getText() ) );
		SwingUtilities.invokeLater( ok::doClick );
		FormatJobTest.waitFor( "wrapped", () -> !FormatJobTest.painted( grid ).containsKey( text ) && FormatJobTest.painted( grid ).containsKey( "Sales of the" ) );
		assertTrue( ( (QInternalFullProjection) grid.getProjection() ).isWordWrap( ( (QFullProjection) grid.getProjection() ).getCoordinateAt( 0, 0 ) ) );
	}
}
