/*
 * Runs the NSGAIII algorithm of the MOEA Framework on an MOEAProblem built from the configuration.
 * Time and evaluation limits come from the configuration's settings, and progress events go to
 * TaskProgress. The result is taken from the first member of the final nondominated population. A
 * member that violates constraints gives a failed Solution, and an empty population gives a
 * no-argument Solution. The executor is kept in a field so cancel can stop a running solve.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.solver.QSolver;
import com.sytalin.engine.iapi.solver.QInternalSolver;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.dornelix.general.core.api.progress.TaskProgress;

import java.util.Iterator;

import org.moeaframework.Executor;
import org.moeaframework.core.NondominatedPopulation;
import org.moeaframework.core.variable.EncodingUtils;
import org.moeaframework.util.progress.ProgressEvent;

public class MOEASolver implements QInternalSolver
{
	private MOEAProblem problem;
	private QModel model;
	private QInternalSolverConfiguration.Immutable config;
	private Executor executor;

	public MOEASolver(QModel model, QInternalSolverConfiguration.Immutable config) throws QSolver.CircularReferencesException
	{
		this.model = model;
		this.config = config;
		problem = new MOEAProblem(config, model, createExternalCalculator());
		executor = new Executor();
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

	@Override
	public Solution _solve()
	{
		// The configured time is multiplied by 1000, since withMaxTime takes milliseconds.
		int maxTime = problem.getConfiguration().getSettings().getMaxTime() * 1000;
		// The iteration setting caps function evaluations, not generations.
		int maxIterations = problem.getConfiguration().getSettings().getMaxEvolutionaryIterations();
		NondominatedPopulation result = executor
				.withProblem(problem)
				.withAlgorithm("NSGAIII") //$NON-NLS-1$
				.withMaxTime(maxTime)
				.withMaxEvaluations(maxIterations)
				.withProgressListener(this::updateProgress)
				.run();
		
		Iterator<org.moeaframework.core.Solution> iterator = result.iterator();
		if (iterator.hasNext())
		{
			// Only the first population member is read.
			org.moeaframework.core.Solution solution = iterator.next();
			if (solution.violatesConstraints())
				return new Solution(Messages.getString("MOEASolver_ConstraintViolation")); //$NON-NLS-1$
			else
				return new Solution(EncodingUtils.getReal(solution), solution.getObjective(0));
		}

		// Reached when the population is empty.
		return new Solution();
	}

	protected void updateProgress(ProgressEvent pe)
	{
		TaskProgress.update(pe.getPercentComplete());
	}

	@Override
	public void cancel()
	{
		executor.cancel();
	}
}
