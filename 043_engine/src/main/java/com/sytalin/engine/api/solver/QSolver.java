package com.sytalin.engine.api.solver;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.internal.solver.SolverFactory;

/**
 * Searches values for the input cells of a configuration that best meet its goal.
 */
public interface QSolver
{
	public static final Factory FACTORY = new SolverFactory();

	/**
	 * Runs the search and, on success, leaves the input cells holding the solution.
	 */
	Solution solve();

	/**
	 * Stops a search in progress.
	 */
	void cancel();

	public interface Factory
	{
		/**
		 * Makes the solver for the configuration's algorithm, after the model has finished
		 * calculating.
		 */
		QSolver create( QSolverConfiguration config, QModel model ) throws InvalidConfigurationException, CircularReferencesException;
	}

	/**
	 * The outcome of a search.
	 */
	public interface Solution
	{
		boolean isSuccess();

		/**
		 * The input values found, in input cell order; null when there is no solution.
		 */
		double[] getSolutionInputs();

		double getSolutionResult();

		String getErrorMessage();
	}

	/**
	 * The configuration cannot be solved as it stands; the message gives the reasons.
	 */
	public static class InvalidConfigurationException extends Exception
	{
		public InvalidConfigurationException( final String message )
		{
			super( message );
		}
	}

	/**
	 * The model has circular references, so the solver cannot calculate it on its own.
	 */
	public static class CircularReferencesException extends Exception
	{
		public CircularReferencesException()
		{
			super( Messages.getString( "QSolver_CircularReferencesMessage" ) );
		}
	}
}
