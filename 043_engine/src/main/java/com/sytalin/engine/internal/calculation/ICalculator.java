package com.sytalin.engine.internal.calculation;

import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.util.List;

/**
 * Abstract interface to a strategy used to enact calculation of a model.  Used internally only.
 * The model is affiliated with a calculator and is consulted and marked dirty by the calculator when necessitated by
 * updates or requests for recalculation of the rules.
 */
public interface ICalculator {
	/**
	 * Sets the model the calculator is working on behalf of
	 * @param model	the model
	 */
	public void setModel(Model model);
	/**
	 * Returns true if the current instance has outstanding values that need recalc.
	 * @return true if the current instance has outstanding values that need recalc.
	 */
	public boolean isDirty();
	/**
	 * Marks all in the entire model as dirty (needing calculation).
	 */
	public void dirtyAll();
	/**
	 * Marks an item at the specified coordinates within a matrix as dirty.
	 * @param formula	the table containing the item that is dirty
	 * @param where		coordinates of the item
	 */
	public void dirty(Matrix formula, XCoordinate where);
	/**
	 * Marks a range as dirty.
	 * @param table		the table containing the range
	 * @param range		the range 
	 * @param calc		the calculation associated with that range
	 */
	public void dirty(Matrix table, XRange range, Formula calc);
	/**
	 * Add a late calculator.
	 * @param calculator	the formula being added
	 */
	public void addLateCalculator(Formula calculator);
	/**
	 * Marks all calculated values fresh.
	 */
	public void clean();
	/**
	 * Causes a recalculation, if required.
	 */
	public void calculate();

	/**
	 * What recalculates the formulae depending on the input ranges, for a solver that changes them
	 * outside the model's calculation; calculators that cannot throw UnsupportedOperationException.
	 */
	public default Runnable gatherForExternalCalculation(List<QNodeRange> inputRanges) {
		throw new UnsupportedOperationException();
	}
}
