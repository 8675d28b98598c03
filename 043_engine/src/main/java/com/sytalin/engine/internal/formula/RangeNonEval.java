/*
 * A constraint range: instead of yielding values, it supplies bounds that narrow other coordinates
 * and ranges. The nested factory builds one from an expression, from a category's escaped name, or
 * from a node range's text, and each path goes through FormulaUtilities.parseConstraint. The query
 * methods read the bounds in cache and apply them only on axes whose reference type is not
 * NoReference, and recurrence is disallowed.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.formula.QFormulaConstraintRange;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;

public class RangeNonEval extends AbstractFormulaRange implements QFormulaConstraintRange {

    public static final Factory cFactory = new Factory();
    public static class Factory implements QFormulaConstraintRange.Factory {
        public QFormulaConstraintRange create(QMatrix matrix, String expression) throws TermException {
            return FormulaUtilities.parseConstraint(matrix, expression);
        }

        public QFormulaConstraintRange create(QMatrix matrix, QCategory category) throws TermException {
            return create(matrix, category.getEscapedName());
        }

        /**
         * A parse failure is rethrown unchecked, because this overload declares no TermException.
         */
        public QFormulaConstraintRange create(QNodeRange range) {
            try {
                return create(range.getMatrix(), range.toString(false));
            } catch (TermException te) {
                throw new RuntimeException(te);
            }
        }
    }

    public RangeNonEval() {
        // Leaves table and both coordinates null; the constrain methods still read referenceTypes
        // and cache, so those must be set first.
        this(null, null, null);
    }

    public RangeNonEval(Matrix table, FormulaNodeCoordinate fromNodeCoord, FormulaNodeCoordinate toNodeCoord) {
        this.table = table;
        this.fromNode = fromNodeCoord;
        this.toNode = toNodeCoord;
    }

    /**
     * Clamps both coordinates in place to the cached bounds on each referenced axis. With bounds
     * 2..5 on an axis, from 0 becomes 2 and to 9 becomes 5, and values already inside are kept.
     */
    public void constrain(XCoordinate.Mutable fromRange, XCoordinate.Mutable toRange) {
        for (int i = 0; i < referenceTypes.length; i++) {
            if (referenceTypes[i] == ReferenceType.NoReference) continue;
            if (fromRange.getDimensionValue(i) < cache.getMin(i)) {
                fromRange.setDimensionValue(i, cache.getMin(i));
            }
            if (toRange.getDimensionValue(i) > cache.getMax(i)) {
                toRange.setDimensionValue(i, cache.getMax(i));
            }
        }
    }

    public int constrainedFrom(int axis) {
        // Integer.MIN_VALUE means there is no constraint on this axis;
        // RangeEval.constrainForInClause checks for that marker.
        if (getReferenceTypeAlong(axis) == ReferenceType.NoReference) {
            return Integer.MIN_VALUE;
        } else {
            return cache.getMin(axis);
        }
    }

    public int constrainedTo(int axis) {
        if (getReferenceTypeAlong(axis) == ReferenceType.NoReference) {
            return Integer.MIN_VALUE;
        } else {
            return cache.getMax(axis);
        }
    }

    protected boolean isRecurrenceAllowed() {
        return false;
    }

    public boolean hasArrayAccessOn(int axis) {
        if (getReferenceTypeAlong(axis) == ReferenceType.Array) {
            return true;
        } else {
            return false;
        }
    }

}
