package com.sytalin.ui.internal;

import com.sytalin.engine.api.QFormula;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J14 Insert | Formula: a new empty formula joins the matrix after the selected one (a new
 * matrix has one, empty), and the formula pane lists it, selected.
 */
public class InsertFormulaJobTest extends AbstractStructureJobTest
{
	@Test
	public void insertsAFormula() throws Exception
	{
		openGrid();
		final FormulaTable table = find( c -> c instanceof FormulaTable && SwingUtilities.getWindowAncestor( c ) == frame );
		assertEquals( 1, matrix().getFormulae().size() );
		fire( frame, "ViewInsertFormula" );
		await( "a second formula", () -> matrix().getFormulae().size() == 2 );

		final QFormula formula = matrix().getFormulae().get( 1 );
		assertEquals( "", formula.getStringRepresentation() );
		assertShows( 2, () -> onEventThread( table::getRowCount ) );
		assertShows( 1, () -> onEventThread( table::getSelectedRow ) );
	}
}
