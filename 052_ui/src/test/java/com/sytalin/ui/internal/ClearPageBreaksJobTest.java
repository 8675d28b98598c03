/*
 * Sets a page break on each of the first two row items, clears them all with Clear Page Breaks,
 * then opens the print preview and checks that it has no next page. Each break is set by selecting
 * the row's node range in the grid and firing the menu action, then polling up to 20 s for the
 * range to report a break.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.iapi.print.SytalinPrintPreviewPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J12 File | Clear Page Breaks: two page breaks set from the Insert menu on the first two of three
 * rows are cleared, and the print preview shows one page again.
 */
public class ClearPageBreaksJobTest extends AbstractProgramWindowTest
{
	@Test
	public void clearsThePageBreaks() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		final QProjection projection = onEventThread( () -> (QProjection) grid.getProjection() );
		onEventThread( () -> {
			// Two new items on the row category join the one a new model has.
			final QInternalCategory rows = (QInternalCategory) projection.getRowAxis().getCategories().get( 0 );
			rows.createChildItem();
			return rows.createChildItem();
		} );
		for( int row = 0; row < 2; row++ )
		{
			// An effectively final copy so the lambda can use the loop index.
			final int offset = row;
			final QInternalProjectionNodeRange range = onEventThread( () -> {
				final QInternalProjectionNodeRange r = (QInternalProjectionNodeRange) projection.createNodeRange( projection.getRowAxis().getAxisNodeAtOffset( offset ) );
				// The range is selected so that the page break action acts on it.
				grid.setSelection( r, true );
				return r;
			} );
			fire( frame, "NodePageBreak" );
			for( int ct = 0; ct < 200 && !onEventThread( range::isPageBreak ); ct++ )
				Thread.sleep( 100 );
			assertTrue( onEventThread( range::isPageBreak ) );
		}

		fire( frame, "ClearPageBreaks" );
		// The projection can no longer reset page breaks once none are left, so this polls up to
		// 20 s for that.
		for( int ct = 0; ct < 200 && onEventThread( projection::canResetAllPageBreaks ); ct++ )
			Thread.sleep( 100 );
		assertFalse( onEventThread( projection::canResetAllPageBreaks ) );

		fire( frame, "DocPrintPreview" );
		final SytalinPrintPreviewPane preview = find( c -> c instanceof SytalinPrintPreviewPane );
		// The preview's next-page button; disabled means the preview has a single page.
		final AbstractButton next = PrintJobTest.button( preview, com.dornelix.general.ui.iapi.print.Messages.getString( "SubxPrintPreviewPane10" ) );
		assertFalse( "one page", onEventThread( next::isEnabled ) );
	}
}
