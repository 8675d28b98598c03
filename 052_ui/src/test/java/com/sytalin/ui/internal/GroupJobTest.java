package com.sytalin.ui.internal;

import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QNode;

import java.util.List;

import org.junit.Test;

/**
 * J14 Insert | Group and Remove Group: the selected items go into a new group, which the row
 * header shows around them and the grid selects; removing it puts them back in its place.
 */
public class GroupJobTest extends AbstractStructureJobTest
{
	@Test
	public void groupsAndUngroupsItems() throws Exception
	{
		openGrid();
		build( () -> {
			rows().createChildItem( "B2" );
			rows().createChildItem( "B3" );
		} );
		select( rows().getItemAt( 0 ), rows().getItemAt( 1 ) );
		fire( frame, "NodeInsertGroup" );
		await( "the group", () -> rows().getChildren().size() == 2 );

		final QNode group = rows().getChildren().get( 0 );
		assertTrue( group instanceof QGroup );
		assertEquals( List.of( "B1", "B2" ), names( group.getChildren() ) );
		assertEquals( List.of( "B1", "B2", "B3" ), items( rows() ) );
		assertShows( List.of( group.getName(), "B3" ), () -> shown( grid.getRowHeader(), 2 ) );
		assertShows( List.of( "B1", "B2", "B3" ), this::shownRows );

		fire( frame, "NodeRemoveGroup" );
		await( "no group", () -> rows().getChildren().size() == 3 );
		assertEquals( List.of( "B1", "B2", "B3" ), names( rows().getChildren() ) );
		assertShows( List.of( "B1", "B2", "B3" ), this::shownRows );
	}
}
