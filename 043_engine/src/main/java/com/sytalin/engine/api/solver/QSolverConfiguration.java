package com.sytalin.engine.api.solver;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.internal.solver.SolverConfiguration;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Collection;
import java.util.List;

/**
 * What a solver works on: the objective cell and its goal, the input ranges it may change, the
 * constraints to keep and the algorithm. Setters return this configuration.
 */
public interface QSolverConfiguration extends QHasValidity, IXMLable
{
	public static final IFactory<QSolverConfiguration> FACTORY = GenericFactory.create( QSolverConfiguration.class.getSimpleName(), SolverConfiguration.class );

	/**
	 * What the objective cell should become.
	 */
	public enum Goal
	{
		MIN,
		MAX,
		EQUAL_TO
	}

	public enum Algorithm
	{
		/**
		 * Simplex method; needs linear constraints and objective.
		 */
		LINEAR,
		/**
		 * Smooth nonlinear search.
		 */
		SMOOTH,
		/**
		 * Evolutionary multi-objective search.
		 */
		MOEA;

		public String getDescription()
		{
			return Messages.getString( "QSolverConfiguration_" + name() + "_Description" );
		}
	}

	QSolverConfiguration name( String name );

	String getName();

	QSolverConfiguration objectiveCell( QCell objectiveCell );

	/**
	 * Null while no valid objective cell is set.
	 */
	QCell getObjectiveCell();

	QSolverConfiguration algorithm( Algorithm algorithm );

	Algorithm getAlgorithm();

	QSolverConfiguration goal( Goal goal );

	Goal getGoal();

	/**
	 * The target value of the EQUAL_TO goal.
	 */
	QSolverConfiguration goalEqualsValue( double value );

	double getGoalEqualsValue();

	QSolverConfiguration addInputRange( QSolverInputRange inputRange );

	QSolverConfiguration inputRanges( Collection<QSolverInputRange> inputRanges );

	List<? extends QSolverInputRange> getBoundedInputRanges();

	QSolverConfiguration addConstraint( QSolverConstraint constraint );

	QSolverConfiguration constraints( Collection<QSolverConstraint> constraints );

	List<? extends QSolverConstraint> getConstraints();

	QSolverAlgorithmSettings getSettings();
}
