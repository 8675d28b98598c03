/*
 * An expression bound to a matrix or a model, made from grouping and expression text or from a
 * slice range and a term, and evaluated at a coordinate. evaluate yields one value and
 * evaluateValues all of them. The parsed form can be dropped with unparse and rebuilt with
 * reparse, and getError reports a problem. Listeners hear value changes over a range, invalidation
 * and revalidation, and changes to the expression itself.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalExpression;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

public interface QExpression extends QExpressionContext, INotifier {

	public static QExpressionFactory cFactory = QInternalExpression.cFactory;

	public QExpression duplicate();

	public QValue evaluate(XCoordinate coordinate);

	/**
	 * All the values the expression gives at the coordinate, where evaluate gives the first.
	 */
	public QValueList evaluateValues(XCoordinate coordinate);

	public String getSliceRangeString();

	public String getExpressionString();

	public void release();

	public boolean isActive();

	public String getError();

	public void reparse();

	/**
	 * Drops the parsed form and keeps the text, until reparse().
	 */
	public void unparse();

	public void setEnvironment(QEnvironment environment);

	public QEnvironment getEnvironment();

	public QTerm getExpressionTerm();

	public QExpressionLHSRange getSliceRange();

	public interface QExpressionFactory extends IFactory<QExpression> {

		public QExpression create();

		/**
		 * These create methods bind the expression to a matrix, passed in a parameter named model,
		 * while createModelExpression binds it to a QModel instead.
		 */
		public QExpression create(QMatrix model);

		public QExpression create(QMatrix model, String grouping, String expression);

		public QExpression create(QMatrix model, QExpressionLHSRange slice, QTerm expression);

		public QExpression createModelExpression(QModel model, String grouping, String expression);

		public QExpression createModelExpression(QModel model, QExpressionLHSRange slice, QTerm expression);

	}

	public static interface Listener extends IListener {

		public void expressionValueChanged(QExpression sender, XRange modifiedRange);

		/**
		 * Only this callback has a default body, so a Listener implementation may omit it; every
		 * other callback must be written or inherited from ListenerAdapter.
		 */
		public default void expressionWillInvalidate(QExpression sender) {}

		public void expressionDidInvalidate(QExpression sender);

		public void expressionDidRevalidate(QExpression sender);

		public void expressionChanged(QExpression sender);

	}

	/**
	 * Gives every callback an empty body, including expressionWillInvalidate, which already has a
	 * default.
	 */
	public static class ListenerAdapter implements QExpression.Listener {

		public void expressionWillInvalidate(QExpression sender) {}

		public void expressionChanged(QExpression sender) {}

		public void expressionDidInvalidate(QExpression sender) {}

		public void expressionDidRevalidate(QExpression sender) {}

		public void expressionValueChanged(QExpression sender, XRange modifiedRange) {}

	}

}
