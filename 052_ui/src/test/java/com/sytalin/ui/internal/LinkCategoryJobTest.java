package com.sytalin.ui.internal;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.iapi.widgets.CategoryComboBox;

import java.util.List;

import org.junit.Test;

/**
 * J14 Tools | Category | Link Category... and Unlink Category: the selected category gives way
 * to the one of another matrix picked in the dialog, which both matrices then share (linked), and
 * unlinking gives the matrix a copy of its own again.
 */
public class LinkCategoryJobTest extends AbstractStructureJobTest
{
	@Test
	public void linksAndUnlinksACategory() throws Exception
	{
		openGrid();
		build( () -> frame.getModelDocument().doInsertTable( frame.getModelDocument().getRoot(), 1 ) );
		final QMatrix other = frame.getModel().getMatrices().get( 1 );
		final QCategory d = other.getCategoryNamed( "D" );
		clickInto( frame, grid );
		onEventThread( () -> {
			grid.selectCategory( rows() );
			return null;
		} );
		fire( frame, "CategoryLink" );
		final CategoryComboBox combo = find( c -> c instanceof CategoryComboBox );
		assertEquals( 2, onEventThread( combo::getItemCount ).intValue() );
		onEventThread( () -> {
			combo.setSelectedItem( d );
			return null;
		} );
		pressOk( combo );
		await( "D in Matrix1", () -> matrix().getCategories().contains( d ) );
		assertTrue( d.isLinked() );
		assertEquals( List.of( "A", "D" ), names( matrix().getCategories() ) );
		assertShows( List.of( "D1" ), this::shownRows );

		onEventThread( () -> {
			grid.selectCategory( d );
			return null;
		} );
		fire( frame, "CategoryUnlink" );
		await( "a copy of D in Matrix1", () -> !matrix().getCategories().contains( d ) );
		assertShows( List.of( "D1" ), this::shownRows );
		final QCategory copy = onEventThread( this::rows );
		assertEquals( "D", copy.getName() );
		assertFalse( copy.isLinked() );
		assertFalse( d.isLinked() );
	}
}
