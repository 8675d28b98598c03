package com.sytalin.chart.core.api;

import com.sytalin.core.api.expression.QExpressionString;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Interface to ensure required methods are available for derived classes.
 */
public interface QHasExpressionTitle extends QHasTitle, IPropertyObject.Mutable
{
	/**
	 * A property for the Title Text.
	 */
	public static final XProperty<QHasExpressionTitle, QExpressionString> titleText =
		XProperty.cFactory.create(QHasExpressionTitle.class, "titleExpression", QExpressionString.class); //$NON-NLS-1$

	/**
	 * Returns a QExpressionString containing the expression representing the title of this object.
	 * @return the title expression of the title.
	 */
	public QExpressionString getTitleExpression();

	/**
	 * Indicates if the title expression can be set.
	 * @return true if the title expression can be set, false otherwise.
	 */
	public boolean canSetTitleExpression();

	/**
	 * Sets the expression for this title from an already-created QExpressionString.
	 * @param expressionString The expression String.
	 */
	public void setTitleExpression(QExpressionString expressionString);

	/**
	 * The single mutability interface.
	 */
	public interface Single extends QHasExpressionTitle, QHasTitle.Single
	{
		/**
		 * {@inheritDoc}
		 */
		@Override public QExpressionString getTitleExpression();

		/**
		 * {@inheritDoc}
		 */
		@Override public boolean canSetTitleExpression();

		/**
		 * {@inheritDoc}
		 */
		@Override public void setTitleExpression(QExpressionString expressionString);
	}
}
