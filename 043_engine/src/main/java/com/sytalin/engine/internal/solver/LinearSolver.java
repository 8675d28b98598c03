/*
 * Turns a solver configuration into a linear program in the constructor and solves it with the
 * commons-math simplex solver. The constructor linearizes the objective cell's formula and every
 * constraint, then adds a lower and an upper bound row for each input cell. NonlinearException and
 * stack overflow during this step become configuration exceptions. solve runs _solve, writes the
 * solved inputs back into the model's cells on success, and turns unexpected failures into a
 * failed Solution. Permission and cancellation exceptions still propagate.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.solver.NonlinearException;
import com.sytalin.engine.api.solver.QSolver;
import com.sytalin.engine.api.solver.QSolverConfiguration;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.solver.QInternalSolver;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.engine.iapi.solver.QInternalSolverConstraint;
import com.sytalin.engine.internal.formula.Term;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.permission.PermissionException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class LinearSolver implements QInternalSolver
{
	QModel model;
	QInternalSolverConfiguration.Immutable config;
	
	LinearObjectiveFunction goalFunction;
	List<LinearConstraint> constraints;
	
	public LinearSolver(QModel model, QInternalSolverConfiguration.Immutable config) throws QSolver.InvalidConfigurationException, QSolver.CircularReferencesException
	{
		this.config = config;
		this.model = model;
		
		// The number of variables; every constraint row, including the bound rows built here, has
		// this length.
		final int n = config.getNumberOfInputCells();
		
		QInternalFormula objectiveFormula = ((QInternalMatrix)config.getObjectiveCell().getMatrix()).calculator(config.getObjectiveCell().getLocation());
		
		// Rebuilds the input ranges as MatrixRange objects, whose order fixes the numbering of the
		// variables.
		List<MatrixRange> inputs = config.getInputRanges().stream()
			.map(range -> new MatrixRange(range.getMatrix(), range.getCoordinateRange()))
			.collect(Collectors.toList());
		
		try
		{
			// Only the first linearized value is used as the goal.
			goalFunction = ((Term)objectiveFormula.getRightHandSide()).linearize(config.getObjectiveCell().getLocation(), inputs).get(0).createObjectiveFunction();
			
			constraints = new ArrayList<>();
			
			for (QInternalSolverConstraint.Immutable constraint : config.getConstraints())
				constraints.addAll(constraint.linearize(inputs));
			
			// Each input cell i gets two rows, x_i >= min and x_i <= max. Example: n = 3, i = 1
			// gives coefficients [0, 1, 0] for both rows.
			config.forEachInputCellBound((i, min, max) -> {
				constraints.add(createConstraint(i, n, Relationship.GEQ, min));
				constraints.add(createConstraint(i, n, Relationship.LEQ, max));
			});
		}
		catch (StackOverflowError soe)
		{
			// Linearization that recurses without end through formulas is reported as circular
			// references.
			throw new QSolver.CircularReferencesException();
		}
		catch (NonlinearException nle)
		{
			// Wraps the nonlinear part's message in the localized "cannot solve" text.
			throw new QSolver.InvalidConfigurationException(MessageFormat.format(Messages.getString("LinearSolver_CannotSolveMessage"), nle.getMessage()));
		}
	}
	
	private LinearConstraint createConstraint(int index, int n, Relationship op, double bound)
	{
		double[] coeffs = new double[n];
		coeffs[index] = 1;
		return new LinearConstraint(coeffs, op, bound);
	}
	
	@Override
	public Solution solve()
	{
		try
		{
			Solution solution = _solve();
			
			if (solution.isSuccess())
			{
				// Write the solved input values back to the model
				getConfig().forEachInputCell((cell, index) -> cell.setNumberValue(solution.getSolutionInputs()[index]));
			}
			
			return solution;
		}
		catch (PermissionException pe)
		{
			// Permission and cancellation errors are rethrown so the catch-all below does not turn
			// them into a failed solution.
			throw pe;
		}
		catch (OperationCanceledException oce)
		{
			throw oce;
		}
		catch (Exception e)
		{
			// Any other failure from the simplex solver or from writing values back becomes a
			// failed Solution carrying a message.
			return new Solution(Messages.getString("LinearSolver_SolveFailedMessage")); //$NON-NLS-1$
		}
	}
	
	@Override
	public Solution _solve()
	{
		// The configured convergence delta is the simplex solver's epsilon.
		SimplexSolver solver = new SimplexSolver(config.getSettings().getConvergenceDelta());
		PointValuePair solution = solver.optimize(
			goalFunction,
			new LinearConstraintSet(constraints),
			getGoalType()
		);
		
		return new Solution(solution.getPoint(), solution.getValue());
	}

	@Override
	public QModel getModel()
	{
		return model;
	}

	@Override
	public QInternalSolverConfiguration.Immutable getConfig()
	{
		return config;
	}
	
	private GoalType getGoalType()
	{
		if (config.getGoal() == QSolverConfiguration.Goal.MIN)
			return GoalType.MINIMIZE;
		if (config.getGoal() == QSolverConfiguration.Goal.MAX)
			return GoalType.MAXIMIZE;
		// Only minimize and maximize map to a simplex goal; any other goal throws.
		throw new RuntimeException("You cannot use \"Equal to\" goal with Linear Algorithm");
	}

	@Override
	public void cancel()
	{
		// The code for this provider is non-interruptible
	}
}
