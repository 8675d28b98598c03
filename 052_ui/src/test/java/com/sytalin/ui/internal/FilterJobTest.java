package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.filter.QExpressionFilter;
import com.sytalin.core.iapi.view.filter.QPickFilter;
import com.sytalin.core.iapi.view.filter.QTopTenFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.filter.CellFiltersPanel;
import com.sytalin.ui.internal.filter.ExpressionFilterDialog;
import com.sytalin.ui.internal.filter.FiltersToolPane;
import com.sytalin.ui.internal.filter.PickValueFilterDialog;
import com.sytalin.ui.internal.filter.TopTenFilterDialog;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * J19: the filters of the Tools menu on a grid of fruit (rows) by price and quantity (columns),
 * each set through its dialog on the selected Price column: picked values, the top two, an
 * expression; cleared and removed again. The grid shows only the rows the filter keeps. The
 * Filters pane opens and lists the column's filter.
 */
public class FilterJobTest extends AbstractProgramWindowTest
{
	static final String[] cFruit = { "Apples", "Pears", "Plums", "Figs" };
	private static final String cOK = com.sytalin.ui.internal.filter.Messages.getString( "OK" );

	/** Names the items of the new model's matrix and enters the prices and quantities of the fruit */
	static QMatrix buildFruit( final ModelFrame frame, final double[] prices, final double[] quantities ) throws Exception
	{
		final QMatrix matrix = frame.getModel().getMatrices().get( 0 );
		onEventThread( () -> {
			name( matrix.getCategoryNamed( "A" ), "Price", "Qty" );
			name( matrix.getCategoryNamed( "B" ), cFruit );
			for( int i = 0; i < cFruit.length; i++ )
			{
				matrix.getNodeCoordinate( "Price:" + cFruit[ i ] ).getCell( null ).setNumberValue( prices[ i ] );
				matrix.getNodeCoordinate( "Qty:" + cFruit[ i ] ).getCell( null ).setNumberValue( quantities[ i ] );
			}
			return null;
		} );
		return matrix;
	}

	private static void name( final QCategory category, final String... names )
	{
		category.createChildItems( 1, names.length - 1 );
		for( int i = 0; i < names.length; i++ )
			( (QItem) category.getItems().get( i ) ).setName( names[ i ] );
	}

	/** The rows the grid shows, top down */
	static List<String> rows( final MatrixGridComponent<?> grid ) throws Exception
	{
		return onEventThread( () -> {
			final QProjectionRowColumnAxis axis = grid.getProjection().getRowAxis();
			final List<String> names = new ArrayList<String>();
			for( int i = 0; i < axis.getLeafItemCount(); i++ )
				if( !axis.isOffsetCollapsed( i ) )
					names.add( axis.getFullNameAt( i ) );
			return names;
		} );
	}

	/** Waits up to 10 s for the grid to show these rows (filters are set on a worker thread) */
	static void assertRows( final MatrixGridComponent<?> grid, final String... expected ) throws Exception
	{
		for( int ct = 0; ct < 100 && !rows( grid ).equals( List.of( expected ) ); ct++ )
			Thread.sleep( 100 );
		assertEquals( List.of( expected ), rows( grid ) );
	}

	/** Waits up to 10 s for the condition (the actions change the model on a worker thread) */
	static void await( final Callable<Boolean> condition ) throws Exception
	{
		for( int ct = 0; ct < 100 && !condition.call(); ct++ )
			Thread.sleep( 100 );
		assertTrue( condition.call() );
	}

	/**
	 * Clicks the header of the item, as a user selects it (the click's release tells the grid's
	 * listeners even when the item was selected already), and fires the menu item (once it is enabled)
	 */
	static void fireOn( final ModelFrame frame, final MatrixGridComponent<?> grid, final String item, final String actionId ) throws Exception
	{
		onEventThread( () -> {
			grid.selectNode( grid.getProjection().getMatrix().getNodeNamed( item ), false, true );
			grid.actionContextChanged();
			return null;
		} );
		fire( frame, actionId );
	}

	static <T extends Component> T in( final Component root, final Predicate<Component> match ) throws Exception
	{
		return onEventThread( () -> descendant( root, match ) );
	}

	/** The components of this type under the root, in the order of the tree */
	static <T> List<T> all( final Component root, final Class<T> type ) throws Exception
	{
		final List<T> found = new ArrayList<T>();
		in( root, c -> type.isInstance( c ) && !found.add( type.cast( c ) ) );
		return found;
	}

	@SuppressWarnings( "unchecked" )
	private static <T extends Component> T descendant( final Component component, final Predicate<Component> match )
	{
		if( match.test( component ) )
			return (T) component;
		if( component instanceof Container )
			for( final Component child : ( (Container) component ).getComponents() )
			{
				final T found = descendant( child, match );
				if( found != null )
					return found;
			}
		return null;
	}

	/** Chooses the option among those the combo box offers, as a user picks it from its list */
	static void choose( final JComboBox<?> combo, final Object option ) throws Exception
	{
		onEventThread( () -> {
			final List<Object> offered = new ArrayList<Object>();
			for( int i = 0; i < combo.getItemCount(); i++ )
				offered.add( combo.getItemAt( i ) );
			assertTrue( option + " is not among " + offered, offered.contains( option ) );
			combo.setSelectedIndex( offered.indexOf( option ) );
			return null;
		} );
	}

	/** Presses the dialog's button with this text, later on the event thread */
	static void press( final Component dialog, final String text ) throws Exception
	{
		final AbstractButton button = in( dialog, c -> c instanceof AbstractButton && text.equals( ( (AbstractButton) c ).getText() ) );
		assertTrue( text + " is disabled", onEventThread( button::isEnabled ) );
		SwingUtilities.invokeLater( button::doClick );
	}

	private static void focusable( final ModelFrame frame, final boolean focusable ) throws Exception
	{
		onEventThread( () -> {
			frame.setFocusableWindowState( focusable );
			return null;
		} );
	}

	@Test
	public void filtersFromTheMenuAndThePane() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent );
		buildFruit( frame, new double[] { 3, 1, 4, 2 }, new double[] { 10, 40, 20, 30 } );
		assertRows( grid, cFruit );

		// pick the prices 2 and 4 from the values of the column
		fireOn( frame, grid, "Price", "PickFilter" );
		final PickValueFilterDialog pick = find( c -> c instanceof PickValueFilterDialog );
		final JList<?> values = in( pick, c -> c instanceof JList );
		onEventThread( () -> {
			final List<String> shown = new ArrayList<String>();
			for( int i = 0; i < values.getModel().getSize(); i++ )
				shown.add( ( (QPickFilter.FormattedValue) values.getModel().getElementAt( i ) ).formattedValue() );
			// the empty cells first, then the prices in order
			assertTrue( ( (QPickFilter.FormattedValue) values.getModel().getElementAt( 0 ) ).getValue().isEmpty() );
			assertEquals( List.of( "1", "2", "3", "4" ), shown.subList( 1, shown.size() ) );
			for( final String value : new String[] { "2", "4" } )
			{
				final Rectangle r = values.getCellBounds( shown.indexOf( value ), shown.indexOf( value ) );
				values.dispatchEvent( new MouseEvent( values, MouseEvent.MOUSE_PRESSED, 0, 0, 4, r.y + 2, 1, false ) );
			}
			return null;
		} );
		// the window gets the focus back only from a click (a window manager may leave it so): the
		// filter's own work tells the actions, and Clear Filters is enabled with no click on the grid
		focusable( frame, false );
		press( pick, cOK );
		assertRows( grid, "Plums", "Figs" );
		assertTrue( grid.getProjection().getFilters().get( 0 ) instanceof QPickFilter );

		fire( frame, "ClearFilter" );
		assertRows( grid, cFruit );
		assertTrue( grid.getProjection().getFilters().isEmpty() );
		focusable( frame, true );

		// the top two prices, the count kept through a switch to percent and back
		fireOn( frame, grid, "Price", "FilterTopTen" );
		final TopTenFilterDialog top = find( c -> c instanceof TopTenFilterDialog );
		final JSpinner count = in( top, c -> c instanceof JSpinner );
		final JComboBox<?> unit = all( top, JComboBox.class ).get( 1 );
		onEventThread( () -> {
			count.setValue( 2 );
			unit.setSelectedIndex( 0 );
			unit.setSelectedIndex( 1 );
			return null;
		} );
		press( top, cOK );
		assertRows( grid, "Apples", "Plums" );
		assertTrue( grid.getProjection().getFilters().get( 0 ) instanceof QTopTenFilter );

		fireOn( frame, grid, "Price", "RemoveFilter" );
		assertRows( grid, cFruit );

		// prices greater than 2, chosen from the operators and typed
		fireOn( frame, grid, "Price", "CustomFilter" );
		final ExpressionFilterDialog expression = find( c -> c instanceof ExpressionFilterDialog );
		final JComboBox<?> operators = in( expression, c -> c instanceof JComboBox );
		final JTextComponent value = in( expression, c -> "ValueField1".equals( c.getName() ) );
		onEventThread( () -> {
			operators.setSelectedItem( "is greater than" );
			value.getDocument().insertString( 0, "2", null );
			return null;
		} );
		press( expression, cOK );
		assertRows( grid, "Apples", "Plums" );
		final QExpressionFilter filter = (QExpressionFilter) grid.getProjection().getFilters().get( 0 );
		assertEquals( ":>2", filter.getExpression().getExpressionString() );

		// the Filters pane opens beside the grid and lists the column's filter by the column
		fire( frame, "ShowFiltersToolPane" );
		final FiltersToolPane pane = find( c -> c instanceof FiltersToolPane );
		assertTrue( onEventThread( () -> frame.isToolPaneShowing( "filters-toolpane" ) ) );
		await( () -> in( pane, c -> c instanceof JLabel && "Price".equals( ( (JLabel) c ).getText() )
			&& SwingUtilities.getAncestorOfClass( CellFiltersPanel.class, c ) != null ) != null );
	}
}
