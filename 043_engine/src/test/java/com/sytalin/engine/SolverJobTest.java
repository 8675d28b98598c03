package com.sytalin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytalin.engine.api.QEngine;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.calculation.CalculationStrategy;
import com.sytalin.engine.api.solver.QSolver;
import com.sytalin.engine.api.solver.QSolverConfiguration.Algorithm;
import com.sytalin.engine.api.solver.QSolverConfiguration.Goal;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.engine.iapi.solver.QInternalSolverConstraint;
import com.sytalin.engine.iapi.solver.QInternalSolverInputBound;
import com.sytalin.engine.iapi.solver.QInternalSolverInputRange;

import org.junit.Test;

/**
 * J20: the linear, smooth nonlinear and evolutionary solvers each solve a small problem over the
 * inputs X and Y (both between 0 and 10), as the solver pane runs them: on the range strategy,
 * through QSolver.FACTORY, leaving the solution in the input cells.
 */
public class SolverJobTest
{
	private static double[] solve( final Algorithm algorithm, final String objective, final Goal goal, final String constraint ) throws Exception
	{
		final QModel model = QEngine.cFactory.create().createModel();
		( (QInternalModel) model ).setCalculationStrategy( CalculationStrategy.RANGE.getKey() );
		final QMatrix matrix = model.createMatrix( "P" );
		CalculationJobTest.name( matrix.getCategoryAt( 0 ), "X", "Y", "Obj" );
		matrix.getFormulae().get( 0 ).setStringRepresentation( objective );
		model.waitForCalculationToComplete();

		final QInternalSolverConfiguration config = QInternalSolverConfiguration.INTERNAL_FACTORY.create()
			.objectiveCell( matrix.getNodeCoordinate( "Obj" ).getCell( null ) ).algorithm( algorithm ).goal( goal );
		config.addInputRange( QInternalSolverInputRange.INTERNAL_FACTORY.create().withRange( matrix.getNodeRange( "X..Y" ) )
			.withMin( QInternalSolverInputBound.INTERNAL_FACTORY.create( 0 ) ).withMax( QInternalSolverInputBound.INTERNAL_FACTORY.create( 10 ) ) );
		config.addConstraint( QInternalSolverConstraint.INTERNAL_FACTORY.create( constraint, model ) );
		assertTrue( config.whyNotValid().toString(), config.isValid() );

		final QSolver.Solution solution = QSolver.FACTORY.create( config, model ).solve();
		assertTrue( solution.getErrorMessage(), solution.isSuccess() );
		model.waitForCalculationToComplete();
		final double[] result = new double[ 3 ];
		for( int i = 0; i < 3; i++ )
			result[ i ] = ( (QHasValue) matrix.getNodeCoordinate( new String[] { "X", "Y", "Obj" }[ i ] ).getCell( null ) ).getValue().getNumberValue();
		return result;
	}

	@Test
	public void eachSolverSolvesASmallProblem() throws Exception
	{
		// max 3x + 2y with x + y <= 4: x = 4, y = 0
		final double[] linear = solve( Algorithm.LINEAR, "Obj = 3 * X + 2 * Y", Goal.MAX, "P::X + P::Y <= 4" );
		assertEquals( 4, linear[ 0 ], 1e-9 );
		assertEquals( 12, linear[ 2 ], 1e-9 );

		// min (x - 3)^2 + (y - 1)^2 + 2 with x + y <= 2: x = 2, y = 0
		final double[] smooth = solve( Algorithm.SMOOTH, "Obj = (X - 3) ^ 2 + (Y - 1) ^ 2 + 2", Goal.MIN, "P::X + P::Y <= 2" );
		assertEquals( 2, smooth[ 0 ], 1e-3 );
		assertEquals( 4, smooth[ 2 ], 1e-3 );

		// max x * y with x + y <= 6: x = y = 3
		final double[] evolutionary = solve( Algorithm.MOEA, "Obj = X * Y", Goal.MAX, "P::X + P::Y <= 6" );
		assertTrue( evolutionary[ 0 ] + evolutionary[ 1 ] <= 6 + 1e-6 );
		assertEquals( 9, evolutionary[ 2 ], 0.05 );
	}

	@Test
	public void linearSolverSkipsAConstraintBetweenConstants() throws Exception
	{
		// 2 <= 3 holds whatever the inputs: max 3x + 2y over the bounds alone gives x = y = 10
		assertEquals( 50, solve( Algorithm.LINEAR, "Obj = 3 * X + 2 * Y", Goal.MAX, "2 <= 3" )[ 2 ], 1e-9 );
	}
}
