/*
 * Adds the internal side of a solver input range to the public one: a factory registered under
 * this interface's simple name for SolverInputRange, setters narrowed to return the internal type
 * so chained calls keep it, the bounds as optionals and the range in validated form.
 */
package com.sytalin.engine.iapi.solver;

import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.solver.QHasValidity;
import com.sytalin.engine.api.solver.QSolverInputBound;
import com.sytalin.engine.api.solver.QSolverInputRange;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.internal.solver.SolverInputRange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Optional;

public interface QInternalSolverInputRange extends QSolverInputRange
{
	static final IFactory<QInternalSolverInputRange> INTERNAL_FACTORY = GenericFactory.create( QInternalSolverInputRange.class.getSimpleName(), SolverInputRange.class );

	/**
	 * Read-only view used while solving. A missing bound counts as 0 for the minimum and
	 * 1,000,000 for the maximum.
	 */
	public interface Immutable extends QHasValidity
	{
		QNodeRange getRange();

		/**
		 * Taken per slice, since a bound read from the model can differ from one coordinate to
		 * another.
		 */
		double getEffectiveMin( XCoordinate slice );

		double getEffectiveMax( XCoordinate slice );
	}

	@Override
	QInternalSolverInputRange withRange( QNodeRange range );

	/**
	 * Takes a range already validated, beside the public overload that takes a plain node range.
	 */
	QInternalSolverInputRange withRange( Validated.NodeRange range );

	@Override
	QInternalSolverInputRange withMin( QSolverInputBound min );

	@Override
	QInternalSolverInputRange withMax( QSolverInputBound max );

	/**
	 * Empty when no minimum is set, as after withMin(null).
	 */
	Optional<QInternalSolverInputBound> getMin();

	Optional<QInternalSolverInputBound> getMax();

	Validated.NodeRange getValidatedRange();
}
