package com.sytalin.ui.internal;

import java.util.List;

import org.junit.Test;

/**
 * J14 Edit | Move Up and Move Down: the selected item moves past its neighbour in the category
 * and in the row header, and back.
 */
public class MoveItemsJobTest extends AbstractStructureJobTest
{
	@Test
	public void movesAnItemUpAndDown() throws Exception
	{
		openGrid();
		build( () -> {
			rows().createChildItem( "B2" );
			rows().createChildItem( "B3" );
		} );
		select( rows().getItemAt( 2 ) );
		fire( frame, "EditMoveUp" );
		await( "B3 moved up", () -> items( rows() ).equals( List.of( "B1", "B3", "B2" ) ) );
		assertShows( List.of( "B1", "B3", "B2" ), this::shownRows );

		fire( frame, "EditMoveDown" );
		await( "B3 moved down", () -> items( rows() ).equals( List.of( "B1", "B2", "B3" ) ) );
		assertShows( List.of( "B1", "B2", "B3" ), this::shownRows );
	}
}
