package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.constraint.ConstraintCache;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.util.function.Predicate;

/**
 * Remembers, per cell, whether a constraint accepted the cell's value.
 */
public interface QConstraintValidityCache
{
	public static QConstraintValidityCache create( final QInputCellConstraint owner )
	{
		return new ConstraintCache( owner );
	}

	public void clear( QMatrix matrix, XRange range );

	public void clear( QMatrix matrix, XCoordinate coordinate );

	public void clear();

	/**
	 * Tells the matrix that the owning constraint changed.
	 */
	public void notifyChanged( QMatrix matrix );

	/**
	 * The remembered answer for the cell when value is its content, else the checker's answer,
	 * which is then remembered.
	 */
	public boolean getOrCache( QValue value, QCell cell, Predicate<QCell> validityChecker );
}
