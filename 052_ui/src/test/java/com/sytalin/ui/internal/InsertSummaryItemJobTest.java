package com.sytalin.ui.internal;

import com.sytalin.engine.api.QItem;

import java.util.List;

import org.junit.Test;

/**
 * J14 Insert | Summary Item | Sum: a summary item after the items of the selected category, whose cell the grid shows as the sum of the items' cells.
 */
public class InsertSummaryItemJobTest extends AbstractStructureJobTest
{
	@Test
	public void insertsASumItem() throws Exception
	{
		openGrid();
		build( () -> rows().createChildItem( "B2" ) );
		onEventThread( () -> {
			grid.getBody().getRenderer().setValue( 0, 0, "2" );
			grid.getBody().getRenderer().setValue( 1, 0, "3" );
			return null;
		} );
		onEventThread( () -> {
			grid.selectCategory( rows() );
			return null;
		} );
		fire( frame, "InsertSummarySum" );
		await( "a third item", () -> rows().getItemCount() == 3 );

		final QItem sum = rows().getItemAt( 2 );
		assertTrue( sum.isSummaryItem() );
		assertShows( List.of( "B1", "B2", sum.getName() ), this::shownRows );
		assertShows( "5", () -> onEventThread( () -> String.valueOf( grid.getBody().getRenderer().getValue( 2, 0 ) ) ) );
	}
}
