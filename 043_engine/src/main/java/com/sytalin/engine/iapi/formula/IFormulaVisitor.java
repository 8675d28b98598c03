/*
 * Callbacks for walking a formula. Each function is reported in three phases around its arguments,
 * and the leaves (plain values, dimension-info values, matrix ranges and empty terms) each have
 * their own callback.
 */
package com.sytalin.engine.iapi.formula;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.formula.IFunction;
import com.dornelix.general.core.api.region.XRange;

public interface IFormulaVisitor {
	void visitFunctionBeforeArgs(IFunction iFunction);

	void visitFunctionBetweenArgs(IFunction iFunction);

	void visitFunctionAfterArgs(IFunction iFunction);

	void visitEmptyTerm();

	void visitDimensionInfoValue(QValue value);

	void visitValue(QValue value);

	void visitRange(QMatrix matrix, XRange rectangle);


	/**
	 * No-op implementations of every callback, so a visitor overrides only the ones it needs.
	 */
	class Adapter implements IFormulaVisitor {

		@Override
		public void visitDimensionInfoValue(QValue value) {
		}

		@Override
		public void visitEmptyTerm() {
		}

		@Override
		public void visitFunctionAfterArgs(IFunction iFunction) {
		}

		@Override
		public void visitFunctionBeforeArgs(IFunction iFunction) {
		}

		@Override
		public void visitFunctionBetweenArgs(IFunction iFunction) {
		}

		@Override
		public void visitRange(QMatrix matrix, XRange rectangle) {
		}

		@Override
		public void visitValue(QValue value) {
		}

	}

}
