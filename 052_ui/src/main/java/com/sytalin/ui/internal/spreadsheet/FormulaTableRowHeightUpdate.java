package com.sytalin.ui.internal.spreadsheet;

import com.dornelix.general.core.iapi.change.InsignificantAfterChange;

/**
 * Insignificant change posted by <code>FormulaTableListener</code> to reset
 * the row heights for its <code>FormulaTable</code>
 */
class FormulaTableRowHeightUpdate extends InsignificantAfterChange {

    final FormulaTableListener owner;

    FormulaTableRowHeightUpdate(FormulaTableListener listener) {
        super();
        owner = listener;
    }

    public void after() {
        // The pending flag is cleared before recomputing, so a change that arrives meanwhile posts
        // a fresh update.
        synchronized (owner.lock) {
            owner.posted = false;
        }
        owner.formulaTable.setRowHeightsLater();
    }
}
