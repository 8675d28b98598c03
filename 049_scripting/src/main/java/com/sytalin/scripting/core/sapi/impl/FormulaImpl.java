/*
 * Wraps one engine formula belonging to a matrix for scripts, forwarding text, error and warning
 * reads to the formula. Formatting calls inherited from AbstractDelegatingFormattable act on the
 * target object, which here is the format that the matrix view's formula table keeps for this
 * formula. Identity is the pair of formula and matrix.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.scripting.core.sapi.Formula;

public class FormulaImpl extends AbstractDelegatingFormattable implements
		Formula {
	protected final MatrixImpl matrix;
	protected final QInternalFormula formula;


	public FormulaImpl(MatrixImpl matrix, QInternalFormula formula) {
		super();
		this.matrix = matrix;
		this.formula = formula;
	}


	@Override
	protected Object getTargetObject() {
		// Resolved afresh on every call instead of being cached in a field.
		return matrix.getView().getFormulaTableModelView().getFormulaFormatFor(formula);
	}

	public QInternalFormula getFormula() {
		return formula;
	}

	public String getErrorMessage() {
		return formula.getErrorMessage();
	}


	public String getWarningMessage() {
		return formula.getWarningString();
	}

	public void setText(String text) {
		formula.setStringRepresentation(text);
	}




	public String getText() {
		return formula.getStringRepresentation();
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((formula == null) ? 0 : formula.hashCode());
		result = prime * result + ((matrix == null) ? 0 : matrix.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final FormulaImpl other = (FormulaImpl) obj;
		if (formula == null) {
			if (other.formula != null)
				return false;
		} else if (!formula.equals(other.formula))
			return false;
		if (matrix == null) {
			if (other.matrix != null)
				return false;
		} else if (!matrix.equals(other.matrix))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The position is 1-based and comes from indexOf, which calls this object's equals, so a
		// fresh wrapper for the same formula is still found. The formula at index 2 of matrix M
		// prints "|M::Formula::3|", and one not in the list prints 0.
		return new StringBuilder("|").append(matrix.getName()).append("::Formula::").append((matrix.getFormulae().indexOf(this)+1)).append("|").toString();
	}


	
}
