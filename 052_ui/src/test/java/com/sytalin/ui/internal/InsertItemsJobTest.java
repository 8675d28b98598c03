package com.sytalin.ui.internal;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J14 Insert | Item and Insert | Items...: a new item after the selected one, then as many as the
 * dialog's count, each selected in the grid, whose row header shows them.
 */
public class InsertItemsJobTest extends AbstractStructureJobTest
{
	@Test
	public void insertsItems() throws Exception
	{
		openGrid();
		select( rows().getItemAt( 0 ) );
		fire( frame, "CategoryInsertItem" );
		await( "a second item", () -> rows().getItemCount() == 2 );
		assertEquals( List.of( "B1", "B2" ), items( rows() ) );
		assertShows( List.of( "B1", "B2" ), this::shownRows );

		fire( frame, "CategoryInsertItems" );
		final IntegerTextField count = find( c -> c instanceof IntegerTextField );
		final MigButtonPanel buttons = find( c -> c instanceof MigButtonPanel && SwingUtilities.isDescendingFrom( count, SwingUtilities.getWindowAncestor( c ) ) );
		// a count of 0 turns OK off
		assertFalse( onEventThread( () -> {
			count.setText( "0" );
			count.fireActionPerformed();
			final boolean ok = buttons.getButtons()[0].isEnabled();
			count.setText( "1" );
			count.fireActionPerformed();
			return ok;
		} ) );
		onEventThread( () -> {
			count.setText( "3" );
			return null;
		} );
		SwingUtilities.invokeLater( buttons.getButtons()[0]::doClick );
		await( "five items", () -> rows().getItemCount() == 5 );
		assertShows( List.of( "B1", "B2", "B3", "B4", "B5" ), this::shownRows );
		assertEquals( List.of( "B3", "B4", "B5" ), onEventThread( () -> names( ( (QInternalProjectionNodeRange) grid.getSpreadsheetSelection() ).getItemsForCategory( rows() ) ) ) );
	}
}
