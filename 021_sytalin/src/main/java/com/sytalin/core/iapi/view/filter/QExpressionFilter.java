/*
 * Describes a filter that carries a QExpression, with a shared Factory whose create method builds
 * an ExpressionFilter from a coordinate constraint and that expression.
 */
package com.sytalin.core.iapi.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.internal.view.filter.ExpressionFilter;
import com.sytalin.engine.api.QExpression;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QExpressionFilter extends ISpreadsheetFilter {

	/**
	 * Shared factory, created once when the interface is initialized.
	 */
	public static Factory cFactory = new Factory();
	
	public static class Factory extends GenericFactory<QExpressionFilter> {

		public Factory() {
			super(ExpressionFilter.class);
		}
		
		public QExpressionFilter create(XCoordinate constraint, QExpression expression) {
			return new ExpressionFilter(constraint, expression);
		}
	}
	
	public QExpression getExpression();

}
