package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.constraint.ExpressionBasedListConstraint;

import java.util.Collection;
import java.util.Optional;

/**
 * List constraint whose allowed values come from an expression evaluated at each cell, so its
 * checks need the cell.
 */
public interface QExpressionBasedListConstraint extends QInputCellConstraint
{
	public static final String NAME = Messages.getString( "QExpressionBasedListConstraint_Name" );

	public static final Factory cFactory = new Factory();

	public QExpression getExpression();

	public boolean isSorted();

	public boolean isConvertToNumbers();

	public Collection<QValue> getUnsortedListValues();

	/**
	 * The allowed values at the given cell; empty for a null cell.
	 */
	public Collection<QValue> getListValues( QCell cell );

	/**
	 * An error message, or empty when the value may go into the cell.
	 */
	public Optional<String> validate( QValue value, QCell cell );

	public Optional<String> validate( String inputString, QCell cell );

	public boolean requiresCellContext();

	public boolean isDynamic();

	/**
	 * Starts evaluating the expression for the matrix the constraint is on.
	 */
	public void activate( QMatrix matrix );

	public void deactivate( QMatrix matrix );

	/**
	 * Collects the settings of one new constraint; result() needs an expression.
	 */
	public interface Builder
	{
		Builder withExpression( QExpression expression );

		Builder sorted( boolean sorted );

		Builder convertToNumbers( boolean convertToNumbers );

		QExpressionBasedListConstraint result();
	}

	public static class Factory
	{
		private Factory()
		{
		}

		public Builder getBuilder()
		{
			return new ExpressionBasedListConstraint.BuilderImpl();
		}
	}
}
