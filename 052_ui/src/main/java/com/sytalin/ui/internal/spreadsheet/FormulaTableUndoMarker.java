package com.sytalin.ui.internal.spreadsheet;

import com.dornelix.general.core.api.change.StubChange;

/**
 * Insignificant change posted by <code>FormulaTableListener</code> that marks
 * the table model as changed on undo while the table is not showing.
 */
class FormulaTableUndoMarker extends StubChange {
    final FormulaTableListener owner;

    FormulaTableUndoMarker(FormulaTableListener listener) {
        super();
        owner = listener;
    }

    public void undo() {
        // A visible table is left alone. A hidden one is flagged, so the next didShow rebuilds its
        // rows after the undo.
        if (!owner.formulaTable.isShowing()) {
            owner.formulaTable.tableModelChanged = true;
        }
    }

    public boolean isSignificant() {
        return false;
    }
}
