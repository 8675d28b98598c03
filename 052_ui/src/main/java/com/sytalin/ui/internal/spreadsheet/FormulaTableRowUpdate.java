package com.sytalin.ui.internal.spreadsheet;

import com.dornelix.general.core.iapi.change.SingletonAfterChange;

/**
 * Change posted by <code>FormulaTableListener</code> to update the display of
 * the item at the specified row index.
 */
class FormulaTableRowUpdate extends SingletonAfterChange {
    final FormulaTableListener owner;

    private final int rowIndex;

    FormulaTableRowUpdate(FormulaTableListener listener, Object[] values,
            int index) {
        // The listener and row index are handed to the superclass as this change's values. The row
        // update itself goes through the listener to the event thread.
        super(values);
        owner = listener;
        this.rowIndex = index;
    }

    public void singleAfter() {
        owner.fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
