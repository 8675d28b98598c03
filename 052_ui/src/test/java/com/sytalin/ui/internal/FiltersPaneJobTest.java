package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.assertRows;
import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.buildFruit;
import static com.sytalin.ui.internal.FilterJobTest.cFruit;
import static com.sytalin.ui.internal.FilterJobTest.fireOn;
import static com.sytalin.ui.internal.FilterJobTest.in;

import com.dornelix.general.ui.iapi.tristate.AbstractTriStateTreeNode;
import com.dornelix.general.ui.iapi.tristate.TriState;
import com.dornelix.general.ui.iapi.tristate.TriStateTree;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.iapi.spreadsheet.CategoryFilterPane;
import com.sytalin.ui.internal.filter.FiltersToolPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * J19: beside a grid of fruit with a Year category on the page axis, the Filters pane lists the
 * items of each category; unticking two fruit hides their rows, ticking one shows it again, and
 * the menu's Clear Filters shows the other while the pane ticks it again; unticking the shown
 * year leaves the other year's page.
 */
public class FiltersPaneJobTest extends AbstractProgramWindowTest
{
	private static AbstractTriStateTreeNode root( final TriStateTree tree )
	{
		return (AbstractTriStateTreeNode) tree.getModel().getRoot();
	}

	/** The labels of the list's items and whether each is ticked */
	private static List<String> items( final TriStateTree tree ) throws Exception
	{
		return onEventThread( () -> {
			final List<String> items = new ArrayList<String>();
			for( final AbstractTriStateTreeNode item : root( tree ).getChildren() )
				items.add( item.getLabel() + ( item.getState() == TriState.SELECTED ? "" : " (hidden)" ) );
			return items;
		} );
	}

	/** Clicks the item's tick box in the list, as a user does, once the window's last task has ended */
	private static void click( final TriStateTree tree, final String item ) throws Exception
	{
		whenIdle( tree, () -> {
			for( int row = 0; row < tree.getRowCount(); row++ )
				if( item.equals( ( (AbstractTriStateTreeNode) tree.getPathForRow( row ).getLastPathComponent() ).getLabel() ) )
				{
					final Rectangle r = tree.getRowBounds( row );
					for( final int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } )
						tree.dispatchEvent( new MouseEvent( tree, id, 0, 0, r.x + 4, r.y + r.height / 2, 1, false ) );
				}
			return null;
		} );
	}

	@Test
	public void filtersPaneHidesAndShowsItems() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent );
		final QMatrix matrix = buildFruit( frame, new double[] { 3, 1, 4, 2 }, new double[] { 10, 40, 20, 30 } );
		final QCategory year = onEventThread( () -> {
			final QCategory category = matrix.createCategory();
			category.setName( "Year" );
			category.createChildItems( 1, 1 );
			( (QItem) category.getItems().get( 0 ) ).setName( "Y2025" );
			( (QItem) category.getItems().get( 1 ) ).setName( "Y2026" );
			grid.getProjection().moveCategory( category, grid.getProjection().getPageAxis(), 0 );
			return category;
		} );

		fire( frame, "ShowFiltersToolPane" );
		final FiltersToolPane pane = find( c -> c instanceof FiltersToolPane );
		// the pane follows the grid's selection
		onEventThread( () -> {
			grid.selectNode( matrix.getNodeNamed( "Price" ), false, true );
			return null;
		} );
		final List<TriStateTree> lists = new ArrayList<TriStateTree>();
		await( () -> {
			lists.clear();
			in( pane, c -> c instanceof CategoryFilterPane && !lists.add( ( (CategoryFilterPane) c ).getTree() ) );
			return lists.size() == 3;
		} );
		final TriStateTree fruit = lists.stream().filter( t -> "B".equals( root( t ).getLabel() ) ).findFirst().get();
		final TriStateTree years = lists.stream().filter( t -> "Year".equals( root( t ).getLabel() ) ).findFirst().get();
		assertEquals( List.of( "Y2025", "Y2026" ), items( years ) );
		assertEquals( List.of( cFruit ), items( fruit ) );

		click( fruit, "Pears" );
		click( fruit, "Figs" );
		assertRows( grid, "Apples", "Plums" );
		assertEquals( List.of( "Apples", "Pears (hidden)", "Plums", "Figs (hidden)" ), items( fruit ) );

		click( fruit, "Pears" );
		assertRows( grid, "Apples", "Pears", "Plums" );

		// back in the grid on the Qty column, the menu's Clear Filters shows Figs again, and the
		// pane ticks it by itself (the selection's context change comes before the menu's click)
		fireOn( frame, grid, "Qty", "ClearFilter" );
		assertRows( grid, cFruit );
		await( () -> items( fruit ).equals( List.of( cFruit ) ) );

		// unticking the shown page leaves the other page, which the grid shows
		click( years, "Y2025" );
		final QProjectionPageAxis pages = grid.getProjection().getPageAxis();
		await( () -> onEventThread( () -> List.of( "Y2026" ).equals( pages.getNonCollapsedItems( year ).stream().map( QItem::getName ).collect( Collectors.toList() ) )
			&& "Y2026".equals( pages.getCategorySlicer().getSelectedItem( year ).getName() ) ) );
		assertRows( grid, cFruit );
	}
}
