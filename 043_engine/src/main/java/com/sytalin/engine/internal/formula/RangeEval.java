/*
 * Extends the formula range base with narrowing by an IN clause and a test for overlap with a
 * block of items. Subclasses decide how an axis maps to the left-hand side, which axes the IN
 * clause may narrow, and how a recurrence offset is recorded. constrainForInClause edits the given
 * range in place, and it does nothing without a context or an IN range.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.category.Category;
import com.dornelix.general.core.api.region.XRange;

public abstract class RangeEval extends AbstractFormulaRange {

    protected abstract int mapAxisToLHSAxis(int axis);
    protected abstract boolean constrainAxis(int axis);
    protected abstract void registerRecurrenceOffset(int axis, int offset) throws TermException;

    protected void constrainForInClause(XRange.Mutable range) {
        if (context == null) return;
        RangeNonEval constraintRange = context.getInRange();
        if (constraintRange == null) return;
        int arity = range.getArity();
        for (int axis = 0; axis < arity; axis++) {
            if (!constrainAxis(axis)) {
                continue;
            }
            int lhsAxis = mapAxisToLHSAxis(axis);
            // Axes with no left-hand-side counterpart are left alone.
            if (lhsAxis == Integer.MIN_VALUE) continue;

            // Constrain min.
            int minConstraint = constraintRange.constrainedFrom(lhsAxis);
            // The max bound is applied only when a min bound exists; the constraint range returns
            // Integer.MIN_VALUE from both methods for an axis it does not reference.
            if (minConstraint != Integer.MIN_VALUE) {
                if (range.getMin(axis) < minConstraint) {
                    range.setMin(axis, minConstraint);
                }
                int maxConstraint = constraintRange.constrainedTo(lhsAxis);
                if (range.getMax(axis) > maxConstraint) {
                    range.setMax(axis, maxConstraint);
                }
            }
        }
    }

    /**
     * @return true if the category is in an axis used by this range,
     *      and its range overlaps the specified range.
     */
    protected boolean overlaps(QInternalMatrix table, Category cat, int first, int length, boolean contiguousOverlapOk) {
        // Example with min 5, max 7, first 8 and length 2: strict mode needs 7 >= 8 and fails,
        // while contiguous mode needs 7+1 >= 8 and succeeds, so in that mode an adjacent block
        // counts as overlapping.
        if (table != this.table) return false;
        final int axis = table.getAxisOf(cat);
        final int min = getXRange().getMin(axis);
        final int max = getXRange().getMax(axis);
        if (contiguousOverlapOk) {
            if (min <= first + length && max+1 >= first) {
                return true;
            }
        } else if (min < first + length && max >= first) {
            return true;
        }
        return false;
    }

}
