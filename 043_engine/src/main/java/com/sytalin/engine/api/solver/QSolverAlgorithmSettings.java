package com.sytalin.engine.api.solver;

import com.dornelix.general.core.api.xml.IXMLable;

/**
 * Limits of a solver run. Setters return these settings.
 */
public interface QSolverAlgorithmSettings extends IXMLable
{
	/**
	 * Wall clock seconds before the run is abandoned.
	 */
	QSolverAlgorithmSettings maxTime( int seconds );

	QSolverAlgorithmSettings maxSmoothIterations( int iterations );

	QSolverAlgorithmSettings maxEvolutionaryIterations( int iterations );

	/**
	 * Change in the result below which an answer counts as stable.
	 */
	QSolverAlgorithmSettings convergenceDelta( double delta );
}
