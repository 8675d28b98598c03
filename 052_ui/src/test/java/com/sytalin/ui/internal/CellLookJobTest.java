package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.ui.internal.actions.FormatPainterButton;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J16 the look of cells: bold and left alignment from the Format menu, a text colour
 * set in the format toolbox (the property inspector), the format painter of the format toolbar
 * copying it all to another cell, and Clear Cell Formats taking it off again; the model holds the
 * format and the grid draws the text in it.
 */
public class CellLookJobTest extends AbstractProgramWindowTest
{
	@Test
	public void fontsColoursAlignmentPainterAndClearing() throws Exception
	{
		final MatrixGridComponent<?> grid = FormatJobTest.gridWith( this, 12.5 );
		final ModelFrame frame = (ModelFrame) SwingUtilities.getWindowAncestor( grid );
		final QFullProjection projection = (QFullProjection) grid.getProjection();
		final FormatJobTest.Drawn plain = FormatJobTest.painted( grid ).get( "12.5" );

		fire( frame, "TextBold" );
		FormatJobTest.waitFor( "bold", () -> FormatJobTest.painted( grid ).get( "12.5" ).font().isBold() );
		assertTrue( projection.getCellFormatAt( 0, 0 ).isFontBold() );
		fire( frame, "AlignLeft" );
		FormatJobTest.waitFor( "left", () -> FormatJobTest.painted( grid ).get( "12.5" ).x() < plain.x() );

		// the text colour in the format toolbox, which the window shows from the start
		assertTrue( onEventThread( () -> frame.isToolPaneShowing( "property-inspector" ) ) );
		final PropertyInspectorWidget inspector = find( c -> c instanceof PropertyInspectorWidget );
		final String label = inspector.getLabel( IHasForeground.foregroundColor );
		onEventThread( () -> {
			final JTable table = ConstraintJobTest.child( inspector, JTable.class, t -> row( t, label ) >= 0 );
			( (JXTaskPane) SwingUtilities.getAncestorOfClass( JXTaskPane.class, table ) ).setCollapsed( false );
			table.setValueAt( Color.RED, row( table, label ), 1 );
			return null;
		} );
		FormatJobTest.waitFor( "red", () -> Color.RED.equals( whenIdle( frame, () -> projection.getCellFormatAt( 0, 0 ).getForegroundColor() ) ) );

		// a second item (after the row's), so a second cell, for the format painter to paint: the
		// cell takes the first one's format
		onEventThread( () -> {
			grid.selectNode( projection.getRowAxis().getAxisNodeAtOffset( 0 ), false, true );
			return null;
		} );
		fire( frame, "CategoryInsertItem" );
		FormatJobTest.waitFor( "a second row", () -> onEventThread( () -> projection.getRowAxis().getLeafItemCount() ) == 2 );
		onEventThread( () -> {
			projection.setCellValue( QValueFactory.cInstance.createNumberValue( 7 ), 1, 0 );
			grid.selectCell( new RowColumn( 0, 0 ), false );
			return null;
		} );
		final FormatPainterButton painter = find( c -> c instanceof FormatPainterButton );
		FormatJobTest.waitFor( "the painter is enabled", painter::isEnabled );
		onEventThread( () -> {
			painter.doClick();
			grid.selectCell( new RowColumn( 1, 0 ), false );
			return null;
		} );
		FormatJobTest.waitFor( "painted", () -> whenIdle( frame, () -> projection.getCellFormatAt( 1, 0 ).isFontBold() ) );
		final FormatJobTest.Drawn seven = FormatJobTest.painted( grid ).get( "7" );
		assertTrue( seven.font().isBold() );
		final FormatJobTest.Drawn first = FormatJobTest.painted( grid ).get( "12.5" );
		assertEquals( first.x(), seven.x() );
		assertEquals( Color.RED, first.color() );

		fire( frame, "ClearCellFormats" );
		FormatJobTest.waitFor( "cleared", () -> !FormatJobTest.painted( grid ).get( "7" ).font().isBold() );
		assertFalse( Color.RED.equals( whenIdle( frame, () -> projection.getCellFormatAt( 1, 0 ).getForegroundColor() ) ) );
		assertTrue( projection.getCellFormatAt( 0, 0 ).isFontBold() );
	}

	/** The row of the inspector's table whose label is the text, or -1 */
	private static int row( final JTable table, final String label )
	{
		for( int ct = 0; ct < table.getRowCount(); ct++ )
			if( label.equals( table.getValueAt( ct, 0 ) ) )
				return ct;
		return -1;
	}
}
