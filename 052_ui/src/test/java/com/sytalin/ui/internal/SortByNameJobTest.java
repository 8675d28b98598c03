package com.sytalin.ui.internal;

import com.sytalin.engine.iapi.QInternalNode;

import java.util.List;

import org.junit.Test;

/**
 * J14 Edit | Sort by Name: the selected items are put in ascending order of their names (the
 * menu's action is set up ascending), in the category and in the row header.
 */
public class SortByNameJobTest extends AbstractStructureJobTest
{
	@Test
	public void sortsItemsByName() throws Exception
	{
		openGrid();
		build( () -> {
			( (QInternalNode) rows().getItemAt( 0 ) ).setName( "Cherry" );
			rows().createChildItem( "Apple" );
			rows().createChildItem( "Banana" );
		} );
		select( rows().getItemAt( 0 ), rows().getItemAt( 2 ) );
		fire( frame, "EditSortByName" );
		await( "sorted", () -> items( rows() ).equals( List.of( "Apple", "Banana", "Cherry" ) ) );
		assertShows( List.of( "Apple", "Banana", "Cherry" ), this::shownRows );
	}
}
