/*
 * Adapts a solver configuration to an MOEA Framework problem, with one real variable per input
 * cell, a single objective and the configured constraints. evaluate writes a candidate into the
 * input cells, runs the calculator, then reads back the value to minimize and each constraint.
 * newSolution ranges each variable over its input cell's bounds.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;

import org.moeaframework.core.Solution;
import org.moeaframework.core.variable.EncodingUtils;
import org.moeaframework.core.variable.RealVariable;
import org.moeaframework.problem.AbstractProblem;

public class MOEAProblem extends AbstractProblem
{
	private QInternalSolverConfiguration.Immutable config;
	private Runnable calculator;
	
	public MOEAProblem(QInternalSolverConfiguration.Immutable config, QModel model, Runnable externalCalculator)
	{
		super(config.getNumberOfInputCells(), 1, config.getActualNumberOfConstraints());
		this.config = config;
		calculator = externalCalculator;
	}
	
	@Override
	public void evaluate(Solution solution)
	{
		// Cell values must be written before the calculator runs, because the objective and
		// constraints are read from the recalculated model.
		config.setCellValuesInternal(EncodingUtils.getReal(solution));
		
		calculator.run();
		
		// Only the minimized value is reported, as objective 0.
		solution.setObjective(0, config.getValueToMinimize());
		
		config.forEachConstraint(solution::setConstraint);
	}

	@Override
	public Solution newSolution()
	{
		int size = getNumberOfVariables();
		Solution solution = new Solution(size, 1, getNumberOfConstraints());
		config.forEachInputCellBound((i, min, max) -> solution.setVariable(i, new RealVariable(min, max)));
		return solution;
	}
	
	public QInternalSolverConfiguration.Immutable getConfiguration()
	{
		return config;
	}
}
