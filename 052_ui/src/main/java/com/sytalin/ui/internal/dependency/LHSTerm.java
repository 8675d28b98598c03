/*
 * Presents a formula's left-hand side as a term. Its text is the left-hand side's expression
 * range, while its desired type, actual type and slice values all come from the formula's
 * right-hand side.
 */
package com.sytalin.ui.internal.dependency;

import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.formula.QInternalTerm;
import com.dornelix.general.core.api.region.XCoordinate;

/**
 * LHS Term representation used only in Dependency Inspector.
 */
public class LHSTerm implements QInternalTerm {

	private QFormula formula;

	public LHSTerm(QFormula formula) {
		this.formula = formula;
	}

	public FunctionParameterType getDesiredType() {
		return formula.getRightHandSide().getDesiredType();
	}

	public FunctionParameterType getActualType() {
		return formula.getRightHandSide().getActualType();
	}

	public String generateTermString(boolean forceTables) {
		throw new UnsupportedOperationException();
	}

	public String generateTermString() {
		return formula.getLeftHandSide().generateExpressionRange();
	}

	public boolean isValid() {
		return true;
	}

	@Override
	public QValueList evaluateSlice(XCoordinate slice) {
		// This assumes the right-hand side also implements QInternalTerm; otherwise the cast
		// throws ClassCastException.
		return ((QInternalTerm) formula.getRightHandSide()).evaluateSlice(slice);
	}
}
