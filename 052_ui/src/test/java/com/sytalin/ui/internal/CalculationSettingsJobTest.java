/*
 * Changes the calculation strategy and cycle limit in the calculation settings dialog and checks
 * both the model's settings and that the grid still recomputes. The dialog's OK button must go
 * disabled while the cycle limit field is empty and come back once it holds 50; only then is OK
 * clicked. Afterwards Quantity is set to 4 and the grid body must show 2, 4 and 8.
 */
package com.sytalin.ui.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.calculation.CalculationStrategyManager;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.ui.internal.dialogs.CalculationSettingsDialog;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;

import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J15: the calculation settings dialog sets the model's calculation strategy and cycle limit; it
 * refuses OK while the cycle limit is empty; the model goes on computing with the chosen strategy.
 */
public class CalculationSettingsJobTest extends AbstractProgramWindowTest
{
	@Test
	public void settingsDialogSetsStrategy() throws Exception
	{
		final ModelFrame frame = openNewModel();
		// Registers FormulaJobTest's ShownRenderer for body cells, with 99 passed as its priority,
		// before the grid is built and read.
		CellRendererExtensionManager.instance().registerRenderer( new FormulaJobTest.ShownRenderer(), 99, CellRendererExtensionManager.RendererType.BODY );
		final QMatrix matrix = FormulaJobTest.build( frame );
		// Performed as a named step of the window, like the program's own edits.
		onEventThread( () -> frame.perform( "Formula", (VoidOperation) () -> matrix.getFormulae().get( 0 ).setStringRepresentation( "Revenue = Price * Quantity" ) ) );
		final String strategy = "com.sytalin.engine.MultiThreadedStrategy";
		// The combo box lists strategies by title, so the title of the strategy id is what gets
		// selected.
		final String title = CalculationStrategyManager.instance().getStrategy( strategy ).getTitle();

		fire( frame, "DocCalculationSettings" );
		final CalculationSettingsDialog dialog = find( c -> c instanceof CalculationSettingsDialog );
		final ComboBox<?> strategies = find( c -> c instanceof ComboBox && SwingUtilities.isDescendingFrom( c, dialog ) );
		final IntegerTextField iterations = find( c -> c instanceof IntegerTextField && SwingUtilities.isDescendingFrom( c, dialog ) );
		final JButton ok = find( c -> c instanceof JButton && "ok".equals( c.getName() ) && SwingUtilities.isDescendingFrom( c, dialog ) );
		onEventThread( () -> {
			strategies.setSelectedItem( title );
			iterations.setText( "" );
			// Firing the action makes the field hand on its new, empty text to the dialog.
			iterations.fireActionPerformed();
			return null;
		} );
		// An empty cycle limit must leave OK disabled.
		FormulaJobTest.waitUntil( () -> !ok.isEnabled() );
		onEventThread( () -> {
			iterations.setText( "50" );
			iterations.fireActionPerformed();
			return null;
		} );
		FormulaJobTest.waitUntil( ok::isEnabled );
		// Clicked on a later event, so the test thread does not block while the dialog closes.
		SwingUtilities.invokeLater( ok::doClick );
		FormulaJobTest.waitUntil( () -> !dialog.isShowing() );
		assertEquals( strategy, frame.getModel().getCalculationStrategy() );
		assertEquals( 50, frame.getModel().getMaximumCycleIterations() );

		// With Quantity 4 and Price 2, Revenue becomes 8, and the body shows 2, 4, 8.
		FormulaJobTest.set( frame, matrix, "Quantity", 4 );
		final MatrixGridBodyComponent<?> body = find( c -> c instanceof MatrixGridBodyComponent );
		FormulaJobTest.waitUntil( () -> FormulaJobTest.shown( body ).equals( List.of( "2", "4", "8" ) ) );
	}
}
