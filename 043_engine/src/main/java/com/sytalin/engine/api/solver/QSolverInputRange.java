package com.sytalin.engine.api.solver;

import com.sytalin.engine.api.QNodeRange;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * Cells the solver may change, with optional bounds. Setters return this range.
 */
public interface QSolverInputRange extends QHasValidity, IXMLable
{
	QSolverInputRange withRange( QNodeRange range );

	/**
	 * A null bound removes it.
	 */
	QSolverInputRange withMin( QSolverInputBound min );

	QSolverInputRange withMax( QSolverInputBound max );

	/**
	 * Null when no valid range is set.
	 */
	QNodeRange getRange();
}
