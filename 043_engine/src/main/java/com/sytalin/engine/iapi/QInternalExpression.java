package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QExpressionLHSRange;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QInternalExpression
		extends QExpression, QInternalExpressionContext {

	/**
	 * The singleton factory for this interface.
	 */
	public static final Factory cFactory = new Factory();

	/**
	 * Subclass of QExpression.QExpressionFactory which adds the ability
	 * to create the same concrete type, and other related methods.
	 */
	public static class Factory
			extends GenericFactory<QExpression>
			implements QExpression.QExpressionFactory {

		/**
		 * The constructor is private, so cFactory is the only instance.
		 */
		private Factory() {
			super(Expression.class);
		}

		/**
		 * The cast assumes the instance built for Expression.class implements QInternalExpression.
		 */
		public QInternalExpression create() {
			return (QInternalExpression) super.create();
		}

		/**
		 * Parsing is delegated to the matrix's two-string parseExpression, which cancels New Def
		 * duplicate processing. A QMatrix that is not a QInternalMatrix throws ClassCastException
		 * here.
		 */
		public QInternalExpression create(
				QMatrix m, String sliceString, String termString) {
			return ((QInternalMatrix) m).parseExpression(sliceString, termString);
		}

		/**
		 * Model-level expressions are built on the model's dummy table, so they still have a
		 * matrix context to parse against.
		 */
		public QExpression createModelExpression(
				QModel m, QExpressionLHSRange sliceRange, QTerm term) {
			return create(
				((QInternalModel) m).getDummyTable(), sliceRange, term);
		}

		public QExpression createModelExpression(
				QModel m, String sliceString, String termString) {
			return create(
				((QInternalModel) m).getDummyTable(), sliceString, termString);
		}

		/**
		 * Only Matrix instances are accepted; any other QMatrix fails on the cast.
		 */
		public QInternalExpression create(QMatrix m) {
			return new Expression((Matrix) m);
		}

		public QInternalExpression
		create(QMatrix m, QExpressionLHSRange range, QTerm term) {
			return new Expression((Matrix) m, range, term, true);
		}
	}

	/**
	 * Create a deep-duplicate of this expression which can be
	 * maniputed without disturbing this one.  Included in this
	 * API method is a mechanism to transfer a clone of this
	 * expression to a foreign model (and more to come).
	 *
	 * @return a new, duplicated (cloned) Expression
	 */
	public QInternalExpression duplicate();

	/**
	 * Convenience method to retrieve the expression range in a form
	 * that can be modified.  Note that {@link #setLHSRange(QExpressionLHSRange)}
	 * makes a copy of whatever is passed to it.
	 *
	 * @return the expression range as an {@link QInternalFormulaRange}
	 *   which can be modified and re-installed.
	 */
	public QInternalFormulaRange getLHSRange();

	/**
	 * gets newDefTerm from formula.newDefTerm
	 */
	public boolean getListsAreAggressive();

	public boolean isForceTables();

	/**
	 * Whether the expression's term reads the cell.
	 */
	public boolean referencesCell(QCell cell);

}
