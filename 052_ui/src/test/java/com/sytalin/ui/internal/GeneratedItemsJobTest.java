package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.assertRows;
import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.in;
import static com.sytalin.ui.internal.FilterJobTest.press;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.constraint.QCategorySizeItemGenerator;
import com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator;
import com.sytalin.ui.api.spreadsheet.QExpressionWidget;
import com.sytalin.ui.internal.actions.Messages;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.spreadsheet.ExpressionWidget;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.Test;

/**
 * J19: the items of the grid's row category generated from a count in another matrix, then from
 * the names in its cells (read only), then from a count again in the generator dialog, and left
 * as plain items when generation stops. The grid shows the generated rows. An expression editor
 * made with a starting text shows it.
 */
public class GeneratedItemsJobTest extends AbstractProgramWindowTest
{
	/** Selects the category in the grid, as a click on its tile does, and fires the menu item */
	private static void fireOn( final ModelFrame frame, final MatrixGridComponent<?> grid, final QCategory category, final String actionId ) throws Exception
	{
		onEventThread( () -> {
			grid.selectCategory( category );
			return null;
		} );
		fire( frame, actionId );
	}

	/** Types into the dialog's expression editor */
	private static void type( final Component dialog, final String text ) throws Exception
	{
		final ExpressionWidget.Editor editor = in( dialog, c -> c instanceof ExpressionWidget.Editor && c.isShowing() );
		onEventThread( () -> {
			editor.replaceSelection( text );
			return null;
		} );
	}

	private static void click( final AbstractButton button ) throws Exception
	{
		onEventThread( () -> {
			button.doClick();
			return null;
		} );
	}

	@Test
	public void itemsFromACountAndFromCells() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent );
		final QModel model = frame.getModel();
		final QCategory regions = model.getMatrices().get( 0 ).getCategoryNamed( "B" );

		// Settings: N = 3 and the names of three regions
		onEventThread( () -> {
			final QMatrix settings = model.createMatrix( "Settings" );
			final QCategory names = settings.getCategoryAt( 0 );
			names.createChildItems( 1, 3 );
			final String[] items = { "N", "R1", "R2", "R3" };
			for( int i = 0; i < items.length; i++ )
				( (QItem) names.getItems().get( i ) ).setName( items[ i ] );
			settings.getNodeCoordinate( "N" ).getCell( null ).setNumberValue( 3 );
			settings.getNodeCoordinate( "R1" ).getCell( null ).setStringValue( "North" );
			settings.getNodeCoordinate( "R2" ).getCell( null ).setStringValue( "South" );
			settings.getNodeCoordinate( "R3" ).getCell( null ).setStringValue( "East" );
			return null;
		} );
		clickInto( frame, grid );

		fireOn( frame, grid, regions, "SizeCategoryItemGeneration" );
		final JDialog size = find( c -> c instanceof JDialog && Messages.getString( "SizeCategoryItemGenerationAction_DialogTitle" ).equals( ( (JDialog) c ).getTitle() ) );
		type( size, "Settings::N" );
		press( size, Messages.getString( "SizeCategoryItemGenerationAction_OK" ) );
		assertRows( grid, "B1", "B2", "B3" );
		assertTrue( regions.getCategoryStructureAdvisor() instanceof QCategorySizeItemGenerator );

		// the names in cell order, read only: the counted items go
		fireOn( frame, grid, regions, "RangeCategoryItemGeneration" );
		final JDialog range = find( c -> c instanceof JDialog && Messages.getString( "RangeCategoryItemGenerationAction_DialogTitle" ).equals( ( (JDialog) c ).getTitle() ) );
		type( range, "Settings::R1..R3" );
		click( in( range, c -> c instanceof JCheckBox ) );
		press( range, Messages.getString( "RangeCategoryItemGenerationAction_OK" ) );
		assertRows( grid, "North", "South", "East" );
		final ICategoryStructureAdvisor names = regions.getCategoryStructureAdvisor();
		assertTrue( names instanceof QCellRangeCategoryItemGenerator );
		assertFalse( ( (QCellRangeCategoryItemGenerator) names ).isWritable() );

		// one more than N, set in the generator dialog
		fireOn( frame, grid, regions, "ConfigureCategoryGenerator" );
		final JDialog configure = find( c -> c instanceof JDialog && Messages.getString( "ConfigureCategoryGeneratorAction_DialogTitle" ).equals( ( (JDialog) c ).getTitle() ) );
		click( in( configure, c -> c instanceof AbstractButton && Messages.getString( "ConfigureCategoryGeneratorAction.ItemCountRadio" ).equals( ( (AbstractButton) c ).getText() ) ) );
		type( configure, "Settings::N + 1" );
		press( configure, Messages.getString( "ConfigureCategoryGeneratorAction.SaveButton" ) );
		assertRows( grid, "North", "South", "East", "B4" );
		assertTrue( regions.getCategoryStructureAdvisor() instanceof QCategorySizeItemGenerator );

		fireOn( frame, grid, regions, "ClearCategoryItemGenerator" );
		await( () -> regions.getCategoryStructureAdvisor() == null );
		assertRows( grid, "North", "South", "East", "B4" );

		// an expression editor made with a starting text keeps it and parses it
		final QExpressionWidget widget = onEventThread( () -> QExpressionWidget.cFactory.create( frame, model.getMatrices().get( 0 ), "Settings::N + 1" ) );
		assertEquals( "Settings::N + 1", onEventThread( widget::getString ) );
		assertFalse( onEventThread( widget::isError ) );
	}
}
