/*
 * Adds four boolean point-label switches and a QFormattedExpression for custom labels to the
 * data-label contract. Each is registered as an XProperty keyed by this interface and a name, and
 * is paired with an is or get accessor, a canSet check and a setter.
 */
package com.sytalin.chart.core.api.charttypes;

import com.sytalin.core.api.expression.QFormattedExpression;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasPointLabels extends IHasDataLabels
{
	/**
	 * The name string given to the factory matches the accessor stem, as in every descriptor
	 * below.
	 */
	XProperty<IHasPointLabels, Boolean>					pointNameLabel				= XProperty.cFactory.create(IHasPointLabels.class, "pointNameLabel", Boolean.class);

	XProperty<IHasPointLabels, Boolean>					pointTotalLabel				= XProperty.cFactory.create(IHasPointLabels.class, "pointTotalLabel",
																							Boolean.class);

	XProperty<IHasPointLabels, Boolean>					pointPercentLabel			= XProperty.cFactory.create(IHasPointLabels.class, "pointPercentLabel",
																							Boolean.class);

	XProperty<IHasPointLabels, Boolean>					pointExpressionLabel		= XProperty.cFactory.create(IHasPointLabels.class, "pointExpressionLabel",
																							Boolean.class);

	/**
	 * This descriptor is typed to QFormattedExpression rather than Boolean, so its reader below is
	 * a get method instead of an is method.
	 */
	XProperty<IHasPointLabels, QFormattedExpression>	pointLabelCustomExpression	= XProperty.cFactory.create(IHasPointLabels.class,
																							"pointLabelCustomExpression",
																							QFormattedExpression.class);

	boolean isPointNameLabel();

	boolean canSetPointNameLabel();

	void setPointNameLabel(boolean value);

	boolean isPointTotalLabel();

	boolean canSetPointTotalLabel();

	void setPointTotalLabel(boolean value);

	boolean isPointPercentLabel();

	boolean canSetPointPercentLabel();

	void setPointPercentLabel(boolean value);

	boolean isPointExpressionLabel();

	boolean canSetPointExpressionLabel();

	void setPointExpressionLabel(boolean value);

	/**
	 * This returns an expression object, the only value in this interface that is not a flag.
	 */
	QFormattedExpression getPointLabelCustomExpression();

	boolean canSetPointLabelCustomExpression();

	void setPointLabelCustomExpression(QFormattedExpression value);
}
