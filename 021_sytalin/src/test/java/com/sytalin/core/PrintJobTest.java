/*
 * Checks the print side of a matrix view whose row axis has ten rows. The view is cast to
 * IPageFormatSource to read and set its print component choices, and the document is cast to
 * QHeaderFooterManager to list the headers and footers it offers. The row axis then gives its page
 * break offsets, first with no manual breaks and then with one set through a visitor. A second
 * test writes a notes page format to XML and reads it into a new object.
 */
package com.sytalin.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.QHeaderFooterManager;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.SytalinNotesPageFormat;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.core.internal.view.spreadsheet.ProjectionAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.sytalin.junit.AbstractSytalinCoreTestCase;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/**
 * J12: the print model of a matrix view: what it prints (table, formulas, notes), the headers and footers
 * the document offers from headers.xml and footers.xml, and the page breaks along its rows,
 * automatic and manual.
 */
public class PrintJobTest extends AbstractSytalinCoreTestCase
{
	@Test
	public void printModelAndPageBreaks() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QMatrixView view = (QMatrixView) doc.getViews().get( 0 );
		final Projection projection = (Projection) view.getProjection();
		final ProjectionAxis rows = projection.getRowAxis();
		( (QCategory) rows.getCategories().get( 0 ) ).createChildItems( 1, 9 );

		// The view's print settings are reached through IPageFormatSource, so this test needs the
		// view to implement it.
		final IPageFormatSource print = (IPageFormatSource) view;
		final PrintComponentChoice[] choices = print.getPrintComponentChoices();
		// Table, formulas (shown in a modeling matrix) and notes.
		assertEquals( 3, choices.length );
		// The third choice (notes) is cleared, and the changed array is handed back before either
		// format is read.
		choices[ 2 ].setSelected( false );
		print.setPrintComponentChoices( choices );
		// The table's page format still prints, while the notes page format no longer does.
		assertTrue( print.getPageFormat().isPrintComponent() );
		assertFalse( print.getNotesPageFormat().isPrintComponent() );

		final QHeaderFooterManager headersAndFooters = (QHeaderFooterManager) doc;
		final Iterator<SubxHeaderFooter> headers = headersAndFooters.getHeaders();
		final SubxHeaderFooter pageHeader = headers.next();
		// The whole text of the header's centre part is read, from offset 0 to its length, to find
		// the page-number field.
		assertTrue( pageHeader.getCenterDocument().getText( 0, pageHeader.getCenterDocument().getLength() ).contains( "{$Page}" ) );
		// The header is set on the shared page format, and the same object must come back from it.
		print.getSharedPageFormat().setHeader( pageHeader );
		assertSame( pageHeader, print.getSharedPageFormat().getHeader() );
		assertTrue( headersAndFooters.getFooters().hasNext() );

		// Ten rows of equal height: pages end after whole rows, and the last offset is the total.
		final int row = rows.totalPrimarySize() / 10;
		// Worked example: row is a tenth of the total height. A page limit of 3*row+1 holds three
		// whole rows but not a fourth, so pages end at 3, 6 and 9 rows, and the last offset is all
		// 10 rows.
		assertEquals( Arrays.toString( new int[] { 3 * row, 6 * row, 9 * row, 10 * row } ),
			Arrays.toString( rows.getPageBreakOffsets( 3 * row + 1, 3 * row + 1, true ) ) );

		// A manual break after the second row starts a page there, marked negative.
		rows.simpleVisitNodes( new SimpleAxisVisitor()
		{
			// Counts leaves in visit order, so leaf++ == 1 holds only on the second row item.
			int leaf;

			public void visitLeaf( final QItem item, final QItemContext context )
			{
				if( leaf++ == 1 )
					projection.getNodeFormat( item, context ).setPageBreak( true );
			}

			// Only leaves matter here, so the visits before and after a node's children do
			// nothing.
			public void visitBeforeChildren( final QNode node, final QItemContext context )
			{
			}

			public void visitAfterChildren( final QNode node, final QItemContext context )
			{
			}
		} );
		// With a manual break after row two, the first page ends there and its offset is reported
		// as -(2*row+1). The pages after it hold three rows again: 2+3=5, 5+3=8, and then the
		// total of 10 rows.
		assertEquals( Arrays.toString( new int[] { -( 2 * row + 1 ), 5 * row, 8 * row, 10 * row } ),
			Arrays.toString( rows.getPageBreakOffsets( 3 * row + 1, 3 * row + 1, true ) ) );
	}

	@Test
	public void notesFormatKeepsSpreadsheetNotesOffThroughXML() throws Exception
	{
		// The flag is checked on a new object filled from the written XML, so the value must come
		// through writing and reading, not stay on the original.
		final SytalinNotesPageFormat format = new SytalinNotesPageFormat();
		format.setShowSpreadsheetNotes( false );
		final StringWriter out = new StringWriter();
		XMLFileWriter.writeFile( format, out, "notes" );
		final SytalinNotesPageFormat copy = new SytalinNotesPageFormat();
		XMLFileReader.readFile( copy, new StringReader( out.toString() ) );
		assertFalse( copy.isShowPageAxisNotes() );
	}
}
