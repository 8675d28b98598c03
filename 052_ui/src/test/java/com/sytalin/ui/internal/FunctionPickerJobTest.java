/*
 * Checks the function picker while a formula is being typed. The test opens an editor on the
 * formula pane's first row holding "Revenue = ", then shows the picker through
 * DocShowFunctionTool. It selects sum in the list named FunctionList and clicks the pane's button,
 * expecting "Revenue = sum()". It then types the arguments and commits, expecting 2 + 3 = 5.
 * Finally it hides the pane and shows it again through ViewShowFunctionsDialog.
 */
package com.sytalin.ui.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.inspector.FunctionToolPane;
import com.sytalin.ui.internal.spreadsheet.FormulaCell;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;
import com.dornelix.general.ui.iapi.widgets.Button;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J21: while a formula is typed, the function picker inserts the function picked in its list into
 * the formula, and the finished formula computes; the formula pane's Functions item shows the
 * picker too.
 */
public class FunctionPickerJobTest extends AbstractProgramWindowTest
{
	@Test
	public void pickedFunctionIsInserted() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final QMatrix matrix = FormulaJobTest.build( frame );
		final FormulaTable table = find( c -> c instanceof FormulaTable );
		// The editor is left open and returned, so the picker inserts into a live edit and later
		// steps can read its text.
		final FormulaCell cell = onEventThread( () -> {
			assertTrue( table.editCellAt( 0, 0 ) );
			( (FormulaCell) table.getEditorComponent() ).setText( "Revenue = " );
			return (FormulaCell) table.getEditorComponent();
		} );

		fire( frame, "DocShowFunctionTool" );
		final FunctionToolPane pane = find( c -> c instanceof FunctionToolPane );
		final JList<?> functions = find( c -> c instanceof JList && "FunctionList".equals( c.getName() ) && SwingUtilities.isDescendingFrom( c, pane ) );
		onEventThread( () -> {
			functions.setSelectedValue( "sum", true );
			return null;
		} );
		final Button<?> insert = find( c -> c instanceof Button && SwingUtilities.isDescendingFrom( c, pane ) );
		// The button is enabled only after the selection in the list has been taken up.
		FormulaJobTest.waitUntil( insert::isEnabled );
		// Uses invokeLater so the test thread does not block while the click inserts the function.
		SwingUtilities.invokeLater( insert::doClick );
		FormulaJobTest.waitUntil( () -> "Revenue = sum()".equals( cell.textEditor().getText() ) );
		onEventThread( () -> {
			// The expected result "sum(Price, Quantity)" requires the caret to sit between the
			// inserted parentheses; committing then stores the formula.
			cell.textEditor().replaceSelection( "Price, Quantity" );
			return table.getCellEditor().stopCellEditing();
		} );
		// sum(2, 3) = 5.
		FormulaJobTest.waitUntil( () -> FormulaJobTest.value( matrix, "Revenue" ) == 5 );
		assertEquals( "Revenue = sum(Price, Quantity)", matrix.getFormulae().get( 0 ).getStringRepresentation() );

		// the formula pane's Functions... item shows the picker again once it is closed
		onEventThread( () -> {
			frame.setToolPaneShowing( false, "function-list" );
			return null;
		} );
		// Waits until the pane is hidden, so the next wait proves that the menu item showed it
		// again.
		FormulaJobTest.waitUntil( () -> !pane.isShowing() );
		fire( frame, "ViewShowFunctionsDialog" );
		FormulaJobTest.waitUntil( () -> frame.isToolPaneShowing( "function-list" ) );
		find( c -> c instanceof FunctionToolPane );
	}
}
