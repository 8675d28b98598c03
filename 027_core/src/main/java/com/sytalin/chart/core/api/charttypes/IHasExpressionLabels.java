/*
 * Adds expression-based data labels on top of the layout settings from IHasDataLabels. These are a
 * boolean expressionLabel flag and the QFormattedExpression to show, each declared as a descriptor
 * plus getter, canSet query and setter.
 */
package com.sytalin.chart.core.api.charttypes;

import com.sytalin.core.api.expression.QFormattedExpression;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasExpressionLabels extends IHasDataLabels {
	// property: expressionLabel
	public static final XProperty< IHasExpressionLabels, Boolean > expressionLabel =
			XProperty.cFactory.create ( IHasExpressionLabels.class, "expressionLabel", Boolean.class );

	public boolean isExpressionLabel ( );
	public boolean canSetExpressionLabel ( );
	public void setExpressionLabel ( boolean value );

	// property: dataLabelExpression
	public static final XProperty< IHasExpressionLabels, QFormattedExpression > dataLabelExpression =
			XProperty.cFactory.create ( IHasExpressionLabels.class, "dataLabelExpression", QFormattedExpression.class );

	/**
	 * The descriptor passes QFormattedExpression.class, which matches this getter's return type.
	 */
	public QFormattedExpression getDataLabelExpression ( );
	public boolean canSetDataLabelExpression ( );
	public void setDataLabelExpression ( QFormattedExpression value );
}
