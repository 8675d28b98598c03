package com.sytalin.ui.internal.spreadsheet;

/**
 * Convenience class to support invocation of the
 * <code>fireTableRowsUpdated(...)</code> method on the appropriate thread
 */
class FormulaTableRowsUpdatedTask implements Runnable {
    final FormulaTableListener owner;

    private final int startIndex, endIndex;

    FormulaTableRowsUpdatedTask(FormulaTableListener listener, int start,
            int end) {
        owner = listener;
        startIndex = start;
        endIndex = end;
    }

    public void run() {
        // This runs later on the event thread. Unwiring may have cleared the model by then, and
        // the update is then skipped.
        if (owner.formulaTable.model != null) {
            owner.formulaTable.model.fireTableRowsUpdated(startIndex, endIndex);
        }
    }
}
