package com.sytalin.ui.internal;

import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.util.List;

import org.junit.Test;

/**
 * J14 Tools | Category | Renumber Items: the dialog suggests the prefix the items share and
 * previews the new names; OK renames the items to the prefix and their position.
 */
public class ReindexCategoryJobTest extends AbstractStructureJobTest
{
	@Test
	public void renumbersItems() throws Exception
	{
		openGrid();
		build( () -> {
			( (QInternalNode) rows().getItemAt( 0 ) ).setName( "Q7" );
			rows().createChildItem( "Q3" );
		} );
		onEventThread( () -> {
			grid.selectCategory( rows() );
			return null;
		} );
		fire( frame, "CategoryReindex" );
		final TextField<?> prefix = find( c -> c instanceof TextField );
		assertEquals( "Q", onEventThread( prefix::getText ) );
		find( c -> c instanceof javax.swing.JLabel && "Q1, Q2, Q3, Q4, ...".equals( ( (javax.swing.JLabel) c ).getText() ) );
		pressOk( prefix );
		await( "renumbered", () -> items( rows() ).equals( List.of( "Q1", "Q2" ) ) );
		assertShows( List.of( "Q1", "Q2" ), this::shownRows );
	}
}
