package com.sytalin.ui.internal;

import com.sytalin.engine.api.QCategory;

import java.util.List;

import org.junit.Test;

/**
 * J14 Insert | Category: with the rows' category selected, a new category with one item joins
 * the matrix next to it on the rows, selected, and the row header shows its item.
 */
public class InsertCategoryJobTest extends AbstractStructureJobTest
{
	@Test
	public void insertsACategory() throws Exception
	{
		openGrid();
		final QCategory b = rows();
		onEventThread( () -> {
			grid.selectCategory( b );
			return null;
		} );
		fire( frame, "ViewInsertCategory" );
		await( "a third category", () -> matrix().getCategories().size() == 3 );

		final QCategory added = matrix().getCategories().get( 2 );
		assertEquals( List.of( "A", "B", "C" ), names( matrix().getCategories() ) );
		assertEquals( List.of( "C1" ), items( added ) );
		assertSame( added, grid.getProjection().getRowAxis().getCategory( 1 ) );
		assertShows( List.of( "C1" ), this::shownRows );
	}
}
