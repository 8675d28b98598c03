/*
 * Per-constraint record of which cells have been checked and whether each passed, indexed by the
 * cell's offset in its matrix. getOrCache answers from the stored bits when a cell is marked and
 * its value still matches, otherwise it runs the checker and records the result. The clearing
 * methods reset only the marker bits and hand their work to NotifyChange.post instead of running
 * it inline.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QConstraintValidityCache;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.util.BitSet;
import java.util.function.Predicate;

public class ConstraintCache implements QConstraintValidityCache {

    protected QInputCellConstraint owner;
    /**
     * isCached marks offsets that hold a result; a bit in validCache means something only where
     * isCached is set.
     */
    protected BitSet isCached;
    protected BitSet validCache;

    public ConstraintCache(QInputCellConstraint owner) {
        this.owner = owner;
        isCached = new BitSet();
        validCache = new BitSet();
    }

    @Override
    public void clear(QMatrix matrix, XRange range) {
        NotifyChange.post(() -> range.stream().forEach((coord) -> _clear(matrix, coord)));
    }
    
    @Override
    public void clear(QMatrix matrix, XCoordinate coord) {
        NotifyChange.post(() -> _clear(matrix, coord));
    }
    
    protected void _clear(QMatrix matrix, XCoordinate coord) {
        // Only the marker is cleared; the old result bit is ignored until the cell is checked
        // again.
        isCached.clear(((Matrix) matrix).getOffsetForCellAt(coord));
    }

    @Override
    public void clear() {
        NotifyChange.post(() -> {
            isCached.clear();
        });
    }

    @Override
    public void notifyChanged(QMatrix matrix) {
        // A null matrix is ignored.
        if (matrix != null)
            ((Matrix) matrix).constraintChanged(owner);
    }

    @Override
    public boolean getOrCache(QValue value, QCell cell, Predicate<QCell> validityChecker) {
        int offset = ((QInternalCell)cell).getOffset();
        // The stored answer is used only when the given value equals the cell's value and the
        // offset is marked; any other case checks again.
        if (value.isEqualTo((QValue) cell) && isCached.get(offset))
            return validCache.get(offset);

        boolean isValid = validityChecker.test(cell);
        // Both bits are written together so a marked offset always has a current result.
        isCached.set(offset);
        validCache.set(offset, isValid);
        return isValid;
    }
}
