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
import com.sytalin.ui.internal.actions.Messages;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.spreadsheet.ExpressionWidget;

import net.infonode.docking.View;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J19: the items of the grid's row category generated from a count in another matrix, then from
 * the names in its cells (read only), then from a count again in the generator dialog, and left
 * as plain items when generation stops. The grid shows the generated rows.
 */
public class GeneratedItemsJobTest extends AbstractProgramWindowTest
{
	/**
	 * Brings the grid's tab to the front (a new matrix's view may open over it), clicks into the
	 * grid and selects the category, as a click on its tile does, until the menu item is enabled
	 * (the focus may still move on to the model browser after a change), then fires it
	 */
	private static void fireOn( final ModelFrame frame, final MatrixGridComponent<?> grid, final QCategory category, final String actionId ) throws Exception
	{
		int ct = 0;
		do
		{
			onEventThread( () -> {
				( (View) SwingUtilities.getAncestorOfClass( View.class, grid ) ).makeVisible();
				grid.getBody().requestFocusInWindow();
				grid.selectCategory( category );
				return null;
			} );
			Thread.sleep( 200 );
		}
		while( ++ct < 100 && !onEventThread( menuItem( frame, actionId )::isEnabled ) );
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
		// the new matrix's view hands the focus to the model browser later: click back into the
		// grid until it keeps the focus (half a second)
		for( int ct = 0, kept = 0; ct < 100 && kept < 5; ct++ )
		{
			kept = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == grid.getBody() ? kept + 1 : 0;
			if( kept == 0 )
				onEventThread( grid.getBody()::requestFocusInWindow );
			Thread.sleep( 100 );
		}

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
	}
}
