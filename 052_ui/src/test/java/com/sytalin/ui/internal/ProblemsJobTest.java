package com.sytalin.ui.internal;

import com.sytalin.core.api.problems.IProblemLocation;
import com.sytalin.core.api.problems.Problem;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.sytalin.ui.internal.problems.ProblemManager;
import com.sytalin.ui.internal.problems.ProblemsToolPane;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J15, J21: a formula typed with an error is kept with its error and computes nothing, so the grid
 * keeps its values, and the problems pane lists the error at the formula; another problem of the
 * same level at that formula is kept beside it.
 */
public class ProblemsJobTest extends AbstractProgramWindowTest
{
	@Test
	public void invalidFormulaIsListedAsProblem() throws Exception
	{
		final ModelFrame frame = openNewModel();
		CellRendererExtensionManager.instance().registerRenderer( new FormulaJobTest.ShownRenderer(), 99, CellRendererExtensionManager.RendererType.BODY );
		final QMatrix matrix = FormulaJobTest.build( frame );
		final FormulaTable table = find( c -> c instanceof FormulaTable );
		final QFormula formula = matrix.getFormulae().get( 0 );
		FormulaJobTest.enterFormula( table, "Revenue = Price * (Quantity" );
		FormulaJobTest.waitUntil( formula::hasError );
		assertEquals( "Revenue = Price * (Quantity", formula.getStringRepresentation() );
		final MatrixGridBodyComponent<?> body = find( c -> c instanceof MatrixGridBodyComponent );
		assertEquals( List.of( "2", "3", "" ), onEventThread( () -> FormulaJobTest.shown( body ) ) );

		fire( frame, "ShowProblemsToolPane" );
		final ProblemsToolPane pane = find( c -> c instanceof ProblemsToolPane );
		final JTable problems = find( c -> c instanceof JTable && SwingUtilities.isDescendingFrom( c, pane ) );
		FormulaJobTest.waitUntil( () -> problems.getRowCount() == 1 );
		assertEquals( formula.getErrorMessage(), onEventThread( () -> problems.getValueAt( 0, 1 ) ) );
		assertEquals( "Matrix1:Formula1", onEventThread( () -> ( (IProblemLocation) problems.getValueAt( 0, 2 ) ).displayString() ) );

		// another problem of the same level at the same formula is kept beside the first
		final Problem first = frame.getProblemManager().getProblems().get( 0 );
		final List<Problem> both = List.of( first, new Problem( first.getLevel(), "another", first.getLocation(), null ) );
		final Set<Problem> listed = new ProblemManager( frame )
		{
			@Override
			public TreeSet<Problem> createProblemSet()
			{
				return super.createProblemSet();
			}
		}.createProblemSet();
		listed.addAll( both );
		assertEquals( 2, listed.size() );
		final Set<Problem> kept = new com.sytalin.core.internal.problems.ProblemManager( frame.getModelDocument() )
		{
			@Override
			public TreeSet<Problem> createProblemSet()
			{
				return super.createProblemSet();
			}
		}.createProblemSet();
		kept.addAll( both );
		assertEquals( 2, kept.size() );
	}
}
