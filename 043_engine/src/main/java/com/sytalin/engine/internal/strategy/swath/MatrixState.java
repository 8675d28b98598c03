package com.sytalin.engine.internal.strategy.swath;

import com.sytalin.engine.internal.calculation.SwitchStrategyException;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.matrix.AbstractDataspace;
import com.sytalin.engine.internal.strategy.old.OldCalculator;
import com.sytalin.engine.internal.strategy.shared.AbstractTableState;
import com.sytalin.engine.internal.strategy.shared.Region;
import com.dornelix.general.core.api.region.XRTree;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.LongSet;

import java.util.List;

/**
 * Per-matrix state for one swath calculation. It collects formula swaths from dirty or calculated
 * ranges, following references to dependent ranges across matrices.
 */
public class MatrixState extends AbstractTableState {

    // The base of this table
    int base;
    /**
     * Exclusive end of this matrix's slot, which is base plus the cell count.
     */
    int top;

    /**
     * Set the base for this table.  Returns the next available swath base. Base offsets are used to
     * uniquely encode ranges between different matrices.
     */
    public int setBase(int base) {
        this.base = base;
        // For example, a 3x4 matrix with base 0 has size 12 and top 12, and the next matrix then
        // starts at base 12.
        int size = AbstractDataspace.cellCount(table.getSize());
        this.top = base + size;
        return this.top;
    }
    
    /**
     * The base offset of the associated matrix
     */
    public int getBase() {
        return base;
    }

    /**
     * Gather every single formula and place into the swath list
     */
    public void gatherAll(List<FormulaSwath> swaths) {
        gatherFormulae(swaths, table._getFormulae());
    }
    
    /**
     * Gather ONLY late calculating formulas into the swaths list
     */
    public void gatherLateCalculators(List<FormulaSwath> swaths) {
        gatherFormulae(swaths, lateCalculators);
    }

    /**
     * Gather the calculated ranges of each formula in formulaList and place into the swaths list
     */
    private void gatherFormulae(List<FormulaSwath> swaths, List<Formula> formulaList) {
        // A fresh stack holds the keys of ranges still being expanded, so a range met again inside
        // its own expansion is treated as a cycle.
        LongSet stack = new LongSet();
        for (Formula calculator : formulaList) {
            gatherRanges(swaths, calculator.getCalculatedRanges(), calculator, stack);
        }
    }

    /**
     * Gather dirty regions that were passed into the calculation engine and place into the swaths list
     */
    public void gatherDirtyRegions(List<FormulaSwath> swaths) {
        LongSet stack = new LongSet();
        List<XRange> ranges = CollectionUtilities.createArrayList();
        for (Region region : dirtyRegions) {
            ranges.clear();
            ranges.add(region.getRange());
            // from bottom to top subtract all CALCULATED ranges
            for (Formula calculator : CollectionUtilities.reversed(table._getFormulae())) {
                for (XRange calculatedRange : calculator.getCalculatedRanges()) {
                    List<XRange> newRanges = CollectionUtilities.createArrayList();
                    for (XRange range : ranges) {
                        XRange intersection = range.intersectionRange(calculatedRange);
                        if (intersection != null) {
                            gatherRange(swaths, intersection, calculator, stack, true);
                            newRanges.addAll(range.subtract(intersection));
                        } else {
                            newRanges.add(range);
                        }
                    }
                    ranges = newRanges;
                }
            }
            for (XRange range : ranges) {
                // Parts not covered by any formula have a null calculator, so their dependents are
                // gathered but they get no swath of their own.
                gatherRange(swaths, range, null, stack, true);
            }
        }
    }
    
    /**
     * Gather the swaths of the formulae depending on the range, which no formula calculates here,
     * outside a calculation run: the gather does not yield to the model.
     */
    public void gatherDependents(List<FormulaSwath> swaths, XRange range) {
        gatherRange(swaths, range, null, new LongSet(), false);
    }

    /**
     * Gather each of the given ranges for the calculator; a null list is ignored.
     */
    private void gatherRanges(List<FormulaSwath> swaths, List<XRange> ranges, Formula calculator, LongSet stack) {
        if (ranges != null) {
            for (XRange range : ranges) {
                gatherRange(swaths, range, calculator, stack, true);
            }
        }
    }

    private int level = 0;
    
    private void debug(String msg) {
        for (int ct = 0; ct < level; ct++) {
            System.out.print("    ");
        }
        System.out.println(msg);
    }
    
    private long encode(XRange range) {
        // The base goes into both 32-bit halves. Base 12 adds 12·2^32 + 12 to the range encoding,
        // so one table's keys are offset from another's.
        long shiftedBase = (long) base << 32 | base;
        return shiftedBase + range.encode(table.getSize());
    }

    /*
     * The following fields are convenient to hold all of this state without having to pass around lots of objects
     */
    XRTree.Mutable<Void> scheduled;
    XRTree.Mutable<FormulaRHSRange> references;

    @Override
    public void setup() {
        super.setup();
        // The trees are rebuilt for each calculation. References are indexed by their
        // right-hand-side range, so an overlap query finds every formula that reads a changed
        // range.
        this.scheduled = XRTree.cFactory.create();
        this.references = XRTree.cFactory.create();
        for (FormulaRHSRange reference : table.getRHSReferenceArray()) {
            references.add(reference.getXRange(), reference);
        }
    }

    @Override
    public void teardown() {
        super.teardown();
        this.scheduled = null;
        this.references = null;
    }
    
    protected FormulaSwath createFormulaSwath(Formula calculator, XRange range) {
        return new FormulaSwath(calculator, range);
    }

    private void gatherRange(List<FormulaSwath> swaths, XRange fullRange, Formula calculator, LongSet stack, boolean yield) {
        if (yield)
            table.getModel().calculationYield();
        // Only the parts not yet scheduled are expanded. A fully scheduled range does nothing.
        List<XRange> subranges = fullRange.subtract(scheduled.getRegionsOverlapping(fullRange));
        if (subranges.size() > 0) {
            long key = encode(fullRange);
            // The key is on the whole range. Meeting it again before stack.remove means a circular
            // dependency.
            if (!stack.contains(key)) {
                stack.add(key);
                for (int ct = 0, end = subranges.size(); ct < end; ct++) {
                    XRange range = subranges.get(ct);
                    // for each block of references overlapping the range, add dependancies recursively
                    for (FormulaRHSRange ref : references.getPayloadsOverlapping(range)) {
                        List<XRange> deps = ref.calculateDependantRanges(range);
                        if (deps != null) {
                            // Dependents are gathered through their own matrix state, so their
                            // keys and scheduling use that matrix's base.
                            MatrixState receiver = (MatrixState) ref.getExpressionContext().getMatrix()
                                    .getCalculatorState();
                            for (int ct2 = 0, end2 = deps.size(); ct2 < end2; ct2++) {
                                // a summary formula depending on its own range is skipped
                                if (ref.getExpressionContext() == calculator && range.equals(deps.get(ct2))) {
                                    if (calculator.isSummary()) {
                                        continue;
                                    }
                                }
                                receiver.gatherRange(swaths, deps.get(ct2), ref.getExpressionContext(), stack, yield);
                            }
                        }
                    }
                    if (calculator != null) {
                        // Scheduled is checked again because the recursion above may already have
                        // scheduled parts of this range.
                        List<XRange> ranges = range.subtract(scheduled.getRegionsOverlapping(range));
                        for (int ct2 = 0, end2 = ranges.size(); ct2 < end2; ct2++) {
                            XRange r = ranges.get(ct2);
                            swaths.add(createFormulaSwath(calculator, r));
                            scheduled.add(r, null);
                        }
                    }
                }
                // The key is removed after expansion, so a range reached again through another
                // path is not taken for a cycle.
                stack.remove(key);
            } else {
                OldCalculator newCalc = new OldCalculator();
                if (((SwathCalculator) table.getModel().getCalculator()).isAllDirty()) {
                    newCalc.dirtyAll();
                }
                // On a cycle the calculation switches to OldCalculator and keeps the all-dirty
                // state.
                throw new SwitchStrategyException(newCalc);
            }
        }
    }
}
