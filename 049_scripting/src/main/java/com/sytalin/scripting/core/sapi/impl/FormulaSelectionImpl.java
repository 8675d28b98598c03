/*
 * Selects the inclusive run of a matrix's formulae from index from to index to, building a new
 * FormulaImpl for each element on every get. With from 2 and to 4 the size is 3, and element 1
 * wraps the formula at list index 3.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.scripting.core.sapi.Formula;
import com.sytalin.scripting.core.sapi.FormulaSelection;
import com.sytalin.scripting.core.sapi.Matrix;

import java.util.AbstractList;

public class FormulaSelectionImpl
		extends FormatableList<Formula>
		implements FormulaSelection {

	public FormulaSelectionImpl(final MatrixImpl matrix, final int from, final int to) {
		super(new AbstractList<Formula>() {

			@Override
			public Formula get(int index) {
				return new FormulaImpl(matrix, (QInternalFormula)matrix._getMatrix().getFormulae().get(from+index));
			}

			@Override
			public int size() {
				return to-from+1;
			}

		});
	}



	public Matrix getMatrix() {
		// The matrix is taken from the first wrapper, so the selection must be non-empty.
		return ((FormulaImpl) objects.get(0)).matrix;
	}



	public void setText(String formula) {
		for(Formula f: objects) f.setText(formula);
	}


	public String getText() {
		return objects.get(0).getText();
	}


	@Override
	public String toString() {
		Matrix matrix = getMatrix();
		int start = matrix.getFormulae().indexOf(objects.get(0))+1;
		// A run shows as a range: list indices 2 to 4 give "|M::Formula::3-5|", and a single
		// formula omits the dash part.
		return new StringBuilder("|").append(getMatrix().getName()).append("::Formula::").append(start).append((objects.size()>1 ? "-"+(start+objects.size()-1): "")).append("|").toString();
	}
	
	
}
