package com.sytalin.ui.internal.spreadsheet;

import com.dornelix.general.core.api.change.StubChange;

/**
 * Insignificant change posted by <code>FormulaTableListener</code> that marks
 * the table model as changed on redo while the table is not showing.
 */
class FormulaTableRedoMarker extends StubChange {
    final FormulaTableListener owner;

    FormulaTableRedoMarker(FormulaTableListener listener) {
        super();
        owner = listener;
    }

    public void redo() {
        // A visible table is left alone. A hidden one is flagged, so the next didShow rebuilds its
        // rows after the redo.
        if (!owner.formulaTable.isShowing()) {
            owner.formulaTable.tableModelChanged = true;
        }
    }

    public boolean isSignificant() {
        return false;
    }
}
