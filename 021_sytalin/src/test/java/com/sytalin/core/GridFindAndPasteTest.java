package com.sytalin.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.junit.AbstractSytalinCoreTestCase;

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
}
