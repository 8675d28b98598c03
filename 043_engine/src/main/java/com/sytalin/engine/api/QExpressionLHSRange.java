/*
 * The left-hand range of an expression, made by the nested Factory from range text parsed against
 * a matrix.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.api.formula.QExpressionRange;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.formula.FormulaUtilities;

public interface QExpressionLHSRange extends QExpressionRange {

	public static Factory cFactory = new Factory();


	public static class Factory {

		/**
		 * The other two create methods end here: a category supplies its escaped name as the range
		 * text, and a node range supplies toString(false) with its matrix.
		 */
		public QExpressionLHSRange create(QMatrix matrix, String rangeNotation) throws TermException {
			return FormulaUtilities.parseExpressionLHS(matrix, rangeNotation);
		}

		public QExpressionLHSRange create(QMatrix table, QCategory proxyCategory) throws TermException {
			return create(table, proxyCategory.getEscapedName());
		}

		public QExpressionLHSRange create(QNodeRange range) {
			try {
				// TermException is checked, so this overload wraps it in a RuntimeException
				// instead of declaring it as the other two do.
				return create(range.getMatrix(), range.toString(false));
			}
			catch (TermException te) {
				throw new RuntimeException(te);
			}
		}
	}

}
