package com.sytalin.engine.internal.strategy.swath;

import com.sytalin.engine.internal.formula.Formula;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;

/**
 * Holds a collection of FormulaSwaths and performs the calculation for each.
 */
public class ExternalCalculator {

    private List<FormulaSwath> swaths;

    public ExternalCalculator(List<FormulaSwath> swaths) {
        this.swaths = swaths;
    }

    /**
     * Calculates each FormulaSwath in swaths, in reverse order,
     * then clears the caches of their formulas.
     */
    public void calc() {
        // Swaths run last to first without yielding; caches are cleared only after all of them,
        // once per distinct formula.
        for (FormulaSwath swath : CollectionUtilities.reversed(swaths)) {
            swath.calculateNoYield();
        }
        swaths.stream().map(FormulaSwath::getFormula).distinct().forEach(Formula::clearCaches);
    }
}
