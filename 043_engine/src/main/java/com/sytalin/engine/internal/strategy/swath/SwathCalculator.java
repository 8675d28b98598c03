/*
 * Calculates a model in three phases that share the swaths list. Setup gives each matrix state a
 * base offset and fresh trees, and gather collects swaths: late calculators first, then every
 * formula or only the dirty regions. Calc runs them, and teardown always runs afterwards,
 * discarding the per-matrix state and the list. gatherForExternalCalculation uses the same setup
 * and gather to build a reusable recalculation.
 */
package com.sytalin.engine.internal.strategy.swath;

import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.strategy.shared.AbstractCalculator;
import com.sytalin.engine.internal.strategy.shared.AbstractTableState;
import com.sytalin.engine.internal.strategy.shared.Constants;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.text.DecimalFormat;
import java.util.List;

public class SwathCalculator extends AbstractCalculator {
        
    protected List<FormulaSwath> swaths;

    @Override
    protected AbstractTableState createTableState() {
        return new MatrixState();
    }
    
    protected MatrixState getTableState(Matrix matrix) {
        return (MatrixState) matrix.getCalculatorState();
    }
    
    private static final DecimalFormat cFormat = new DecimalFormat("#,###.##");

    @Override
    public void calculate() {
        try {
            long start = 0;
            long end = 0;
            // Setup runs before the timer starts, so GATHER measures only the gathering.
            setup();
            if (Constants.cTiming) {
                start = System.nanoTime();
            }
            gather();
            if (Constants.cTiming) {
                end = System.nanoTime();
                System.out.println("GATHER: " + cFormat.format(end - start));
                System.out.println("SWATHS: " + cFormat.format(swaths.size()));
                int cells = 0;
                for (FormulaSwath swath : swaths) {
                    cells += swath.getRange().getVolume();
                }
                System.out.println("TOTAL CELLS: " + cFormat.format(cells));
                // The conditional prints 0 rather than dividing by zero when no swath was
                // gathered.
                System.out.println("Average Cells / Swath: " + cFormat.format(swaths.size() > 0 ? (double) cells / swaths.size() : 0));
            }
            if (Constants.cTiming) {
                start = System.nanoTime();
            }
            calc();
            if (Constants.cTiming) {
                end = System.nanoTime();
                System.out.println("CALC: " + cFormat.format(end - start));
            }
            // Clean runs only when gather and calc finish without throwing, while teardown runs in
            // every case.
            clean();
        } finally {
            teardown();
        }
    }

    protected void setup() {
        this.swaths = CollectionUtilities.createArrayList();
        // Bases chain from one matrix to the next: with matrices of 10 and 6 cells, the first gets
        // base 0 and the second base 10, and 16 is returned, so encoded ranges of different
        // matrices do not collide.
        int base = 0;
        for (Matrix table : model.getMatrices(true)) {
            MatrixState state = getTableState(table);
            state.setup();
            base = state.setBase(base);
        }
    }

    protected void gather() {
        for (Matrix table : model.getMatrices(true)) {
            // Late calculators are gathered before the dirty or full gather, so later gathers skip
            // cells they already scheduled.
            getTableState(table).gatherLateCalculators(swaths);
        }
        if (allDirty) {
            for (Matrix table : model.getMatrices(true)) {
                getTableState(table).gatherAll(swaths);
            }
        } else {
            for (Matrix table : model.getMatrices(true)) {
                getTableState(table).gatherDirtyRegions(swaths);
            }
        }
    }

    protected void calc() {
        // A gathered range appends its dependents' swaths before its own, so walking the list
        // backwards calculates each range before anything that depends on it.
        for (FormulaSwath swath : CollectionUtilities.reversed(swaths)) {
            // Yields before each swath, in addition to the yields inside each swath's own loop.
            model.calculationYield();
            swath.calculate();
        }
    }

    protected void teardown() {
        // Teardown runs from finally blocks, so it checks that a model is present before reaching
        // the matrices.
        if (model != null) {
            for (Matrix table : model.getMatrices(true)) {
                getTableState(table).teardown();
            }
        }
        this.swaths = null;
    }
    
    /**
     * Gathers the swaths of the formulae depending on the input ranges, in dependency order, and
     * returns what calculates them again, so a solver that changes the inputs can recalculate
     * only what depends on them. A cycle among them throws SwitchStrategyException.
     */
    @Override
    public Runnable gatherForExternalCalculation(List<QNodeRange> inputRanges) {
        setup();
        try {
            for (QNodeRange input : inputRanges) {
                getTableState((Matrix) input.getMatrix()).gatherDependents(swaths, input.getCoordinateRange());
            }
            // The method reference is built while the field still holds the list; teardown then
            // only sets the field to null, so the list object passed here stays intact.
            return new ExternalCalculator(swaths)::calc;
        } finally {
            teardown();
        }
    }

    /**
     * If the old or Swath calculator are switched to in MID-calculation, be sure to dirty ALL with the newly
     * selected calculator
     */
    public boolean isAllDirty() {
        return allDirty;
    }
}
