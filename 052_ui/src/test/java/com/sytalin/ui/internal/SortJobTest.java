package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.assertRows;
import static com.sytalin.ui.internal.FilterJobTest.buildFruit;
import static com.sytalin.ui.internal.FilterJobTest.cFruit;
import static com.sytalin.ui.internal.FilterJobTest.choose;
import static com.sytalin.ui.internal.FilterJobTest.fireOn;
import static com.sytalin.ui.internal.FilterJobTest.in;
import static com.sytalin.ui.internal.FilterJobTest.press;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.spreadsheet.MultipleColumnSortPane;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;

import java.awt.Container;
import java.awt.Point;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J19: the sorts of the Tools menu on the rows of fruit: ascending by the selected Price column,
 * descending by Qty, cleared, and by Qty then Price descending in the sort pane. The grid shows
 * the rows in the sorted order while the matrix keeps its own.
 */
public class SortJobTest extends AbstractProgramWindowTest
{
	@Test
	public void sortsFromTheMenuAndTheSortPane() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent );
		final QMatrix matrix = buildFruit( frame, new double[] { 3, 1, 3, 2 }, new double[] { 10, 20, 40, 30 } );
		final QRowAxis rows = grid.getProjection().getRowAxis();

		fireOn( frame, grid, "Price", "SortAscending" );
		assertRows( grid, "Pears", "Figs", "Apples", "Plums" );
		assertEquals( QRowAxis.Mode.Sort, rows.getMode() );

		fireOn( frame, grid, "Qty", "SortDescending" );
		assertRows( grid, "Plums", "Figs", "Pears", "Apples" );
		assertEquals( List.of( cFruit ), matrix.getCategoryNamed( "B" ).getItems().stream().map( QItem::getName ).collect( Collectors.toList() ) );

		fireOn( frame, grid, "Qty", "SortClear" );
		assertRows( grid, cFruit );
		assertFalse( rows.hasSort() );

		// two sorts in the pane: Qty chosen in the first sort's column list, then Price turned to
		// descending (Apples and Pears share a quantity)
		onEventThread( () -> {
			matrix.getNodeCoordinate( "Qty:Apples" ).getCell( null ).setNumberValue( 20 );
			return null;
		} );
		fireOn( frame, grid, "Qty", "MultipleColumnSort" );
		final MultipleColumnSortPane pane = find( c -> c instanceof MultipleColumnSortPane );
		final String add = com.sytalin.ui.internal.spreadsheet.Messages.getString( "MultipleColumnSortPane_AddSortButton" );
		press( pane, add );
		final JComboBox<?> firstColumn = find( c -> c instanceof JComboBox && SwingUtilities.isDescendingFrom( c, pane ) );
		choose( firstColumn, QItemContext.Util.getNodeContextFromString( "Qty", matrix ) );
		press( pane, add );
		// a drag over the last row, that sort removed and added again, and a new drag
		final IDropTarget sorts = in( pane, c -> c instanceof IDropTarget );
		final String remove = com.sytalin.ui.internal.spreadsheet.Messages.getString( "MultipleColumnSortPane_RemoveColumnTooltip" );
		final JButton second = in( pane, c -> c instanceof JButton && remove.equals( ( (JButton) c ).getToolTipText() ) && ( (Container) sorts ).getComponent( 1 ) == c.getParent() );
		drag( sorts, 60 );
		SwingUtilities.invokeLater( second::doClick );
		drag( sorts, 10 );
		press( pane, add );
		// the direction toggle of the second sort's panel
		final JToggleButton secondDirection = in( pane, c -> c instanceof JToggleButton && c.getParent().getParent().getComponent( 1 ) == c.getParent() );
		SwingUtilities.invokeLater( secondDirection::doClick );
		press( pane, com.sytalin.ui.internal.spreadsheet.Messages.getString( "MultipleColumnSortPane_OKButton" ) );
		assertRows( grid, "Apples", "Pears", "Figs", "Plums" );
		assertTrue( rows.hasSort() );
	}

	/** Drags a sort over the pane's sorts at the height and out again */
	private static void drag( final IDropTarget sorts, final int y ) throws Exception
	{
		onEventThread( () -> {
			sorts.dragEnter( null, null, new Point( 10, y ), DropAction.Move );
			sorts.dragExit( null );
			return null;
		} );
	}
}
