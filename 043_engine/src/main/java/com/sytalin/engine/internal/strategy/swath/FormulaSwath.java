/*
 * Pairs a formula with one block of cells it must calculate, storing the block as a long encoded
 * against the formula's matrix size and decoding it when needed. Calculating walks the block in
 * the formula's dimension order and calculates each cell by its linear index, with or without
 * yielding to the model.
 */
package com.sytalin.engine.internal.strategy.swath;

import com.sytalin.engine.internal.formula.Formula;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

public class FormulaSwath {
    
    protected Formula formula;
    long encodedRange;

    public FormulaSwath(Formula formula, XRange range) {
        this.formula = formula;
        // The encoding depends on the matrix size, so the size must not change before getRange
        // decodes it.
        this.encodedRange = range.encode(formula.getMatrix().getSize());
    }

    public XRange.Immutable getRange() {
        return XRange.cFactory.decodeImmutable(encodedRange, formula.getMatrix().getSize());
    }

    public Formula getFormula() {
        return formula;
    }

    public void calculate() {
        calculate(true);
    }

    /**
     * As calculate, without yielding to the model, for calculations outside its calculation run.
     */
    public void calculateNoYield() {
        calculate(false);
    }

    private void calculate(boolean yield) {
        int incr = 0;
        XCoordinate size = formula.getMatrix().getSize();
        for (XCoordinate location : getRange().iterator(formula.getDimensionOrder())) {
            formula.calculateUnchecked(location.linearizedIndexIn(size), location);
            // The post-increment yields at counts 0, 100 and 200, so 250 cells yield after the
            // first, 101st and 201st cell; without yield the counter stays at zero.
            if (yield && incr++ % 100 == 0) {
                formula.getModel().calculationYield();
            }
        }
    }

    @Override
    public String toString() {
        XRange.Immutable range = getRange();
        return range.toString();
    }
}
