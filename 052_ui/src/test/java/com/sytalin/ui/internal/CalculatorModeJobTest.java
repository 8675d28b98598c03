/*
 * Drags across the first row of the grid body to select three cells, switches the status
 * calculation to Sum and waits for the status bar label to show the sum. It also checks that the
 * Sum menu item ends up selected, so the menu reflects the mode.
 */
package com.sytalin.ui.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.general.CalculatorPanel;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.dornelix.general.core.api.operation.VoidOperation;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J15: with the status calculation set to Sum, the status bar shows the sum of the cells selected
 * in the grid.
 */
public class CalculatorModeJobTest extends AbstractProgramWindowTest
{
	/** Drags the mouse over the body from one cell to another of its first row, as a user selects cells */
	static void selectRow( final MatrixGridBodyComponent<?> body, final int fromColumn, final int toColumn ) throws Exception
	{
		// Press, drag and release are dispatched straight to the body on the event thread, 10 ms
		// apart, at the centres of the two cells; the release carries no button-down mask, as a
		// real release does.
		onEventThread( () -> {
			final Rectangle from = body.getBounds( 0, fromColumn );
			final Rectangle to = body.getBounds( 0, toColumn );
			final long when = System.currentTimeMillis();
			body.dispatchEvent( new MouseEvent( body, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, (int) from.getCenterX(), (int) from.getCenterY(), 1, false, MouseEvent.BUTTON1 ) );
			body.dispatchEvent( new MouseEvent( body, MouseEvent.MOUSE_DRAGGED, when + 10, InputEvent.BUTTON1_DOWN_MASK, (int) to.getCenterX(), (int) to.getCenterY(), 1, false, MouseEvent.BUTTON1 ) );
			body.dispatchEvent( new MouseEvent( body, MouseEvent.MOUSE_RELEASED, when + 20, 0, (int) to.getCenterX(), (int) to.getCenterY(), 1, false, MouseEvent.BUTTON1 ) );
			return null;
		} );
	}

	@Test
	public void statusShowsSumOfSelection() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final QMatrix matrix = FormulaJobTest.build( frame );
		onEventThread( () -> frame.perform( "Formula", (VoidOperation) () -> matrix.getFormulae().get( 0 ).setStringRepresentation( "Revenue = Price * Quantity" ) ) );
		// Waiting for Revenue to be 6 ensures the formula has computed before cells are selected.
		FormulaJobTest.waitUntil( () -> FormulaJobTest.value( matrix, "Revenue" ) == 6 );
		final MatrixGridBodyComponent<?> body = find( c -> c instanceof MatrixGridBodyComponent );
		// The cell bounds are null or zero wide until the grid has laid out, and a drag before
		// then would miss the cells.
		FormulaJobTest.waitUntil( () -> body.getBounds( 0, 2 ) != null && body.getBounds( 0, 2 ).width > 0 );
		selectRow( body, 0, 2 );

		fire( frame, "CalculatorModeSum" );
		final CalculatorPanel panel = find( c -> c instanceof CalculatorPanel && SwingUtilities.getWindowAncestor( c ) == frame );
		final JLabel label = find( c -> c instanceof JLabel && SwingUtilities.isDescendingFrom( c, panel ) );
		// Price 2 and Revenue 6 mean Quantity 3, and the three cells of the first row sum to 2 + 3
		// + 6 = 11.
		FormulaJobTest.waitUntil( () -> "Sum: 11".equals( label.getText() ) );
		FormulaJobTest.waitUntil( menuItem( frame, "CalculatorModeSum" )::isSelected );
	}
}
