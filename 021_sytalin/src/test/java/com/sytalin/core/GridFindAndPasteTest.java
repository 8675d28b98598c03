package com.sytalin.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.view.ModelDocumentView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.QProjectedViewFindVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QFindNodeVisitor;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.iapi.find.FindOptions;

import java.util.List;

import org.junit.Test;

/**
 * Jobs on the cells and items of a matrix view: pasting a block into a larger selection of cells,
 * replacing in a cell, finding in item names.
 */
public class GridFindAndPasteTest extends AbstractSytalinCoreTestCase
{
	private Projection newProjection()
	{
		final QModelDocument doc = sytalin.createDocument();
		return (Projection) ( (QMatrixView) doc.getViews().get( 0 ) ).getProjection();
	}

	/** A backward search through the row items finds a name once and then ends. */
	@Test( timeout = 60000 )
	public void backwardSearchInNamesEnds() throws Exception
	{
		final Projection projection = newProjection();
		final QCategory rows = (QCategory) projection.getRowAxis().getCategories().get( 0 );
		rows.createChildItems( 1, 2 );
		final String name = rows.getItemAt( 1 ).getName();
		final FindOptions options = new FindOptions();
		options.setTypes( List.of( QFindable.cNameType ) );
		options.setForwards( false );

		for( final boolean includeCategories : new boolean[] { true, false } )
		{
			final QFindNodeVisitor visitor = QFindNodeVisitor.cFactory.create( projection.getRowAxis(), QProjectedViewFindVisitor.cRowItem, includeCategories );
			final IFindLocation found = visitor.findNext( null, name, options, false );
			assertSame( rows.getItemAt( 1 ), found.getContextObject() );
			assertNull( visitor.findNext( found, name, options, false ) );
			assertNull( QFindNodeVisitor.cFactory.create( projection.getRowAxis(), QProjectedViewFindVisitor.cRowItem, includeCategories )
				.findNext( null, "no such name", options, false ) );
		}
	}

	/** Replacing the year of a date replaces it in what the cell shows. */
	@Test
	public void replacesInDateCell() throws Exception
	{
		final Projection projection = newProjection();
		projection.setFormattedValueAt( "1/2/2020", 0, 0, false );
		final FindOptions options = new FindOptions();
		options.setTypes( List.of( QInternalProjectedView.cCellType ) );
		final QProjectedViewFindVisitor visitor = QProjectedViewFindVisitor.cFactory.create( QProjectedViewFindVisitor.cCellValue, projection,
			projection.createCellRange( 0, 0 ) );
		final IFindLocation found = visitor.findNext( null, "2020", options, false );
		assertEquals( 4, found.getOffset() );
		visitor.replace( found, 4, "2021", options, false );
		assertEquals( "1/2/2021", projection.getFormattedValueAt( 0, 0, false ) );
	}

	/** Two rows of two values pasted over two rows of three cells repeat from the first column on each row. */
	@Test
	public void pastedBlockRepeatsOnEachRow() throws Exception
	{
		final Projection projection = newProjection();
		( (QCategory) projection.getRowAxis().getCategories().get( 0 ) ).createChildItem();
		( (QCategory) projection.getColumnAxis().getCategories().get( 0 ) ).createChildItems( 1, 2 );
		projection.createCellRange( 0, 0, 1, 2 ).pasteGridIntoSelection( RawSpreadsheetData.rawDataFromCSVString( "1,2\n3,4" ) );
		final StringBuilder cells = new StringBuilder();
		for( int row = 0; row < 2; row++ )
			for( int column = 0; column < 3; column++ )
				cells.append( projection.getFormattedValueAt( row, column, false ) ).append( column == 2 ? ";" : " " );
		assertEquals( "1 2 1;3 4 3;", cells.toString() );
	}

	/**
	 * A copy of a model's first view, as a local paste makes, hears of filter changes on its own
	 * projection, and renaming it renames its own matrix alone.
	 */
	@Test
	public void copiedViewHearsItsProjectionsFilterChanges() throws Exception
	{
		final Projection original = newProjection();
		final ModelDocumentView copy = ( (MatrixDocumentView) original.getOwner() ).clone();
		final int[] heard = new int[1];
		copy.addListener( (IHasCollapsedNotification.Listener) source -> heard[0]++ );
		( (Projection) copy.getProjection() ).filterSetChanged();
		assertEquals( 1, heard[0] );
		original.setName( "Renamed" );
		assertEquals( "Renamed", original.getMatrix().getName() );
		copy.activate();
		copy.getProjection().setName( "Copy" );
		assertEquals( "Copy", copy.getProjection().getMatrix().getName() );
		assertEquals( "Renamed", original.getMatrix().getName() );
	}
}
