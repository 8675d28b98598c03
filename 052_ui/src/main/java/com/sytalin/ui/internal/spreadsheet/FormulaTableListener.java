package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.change.AddRemoveChange;
import com.dornelix.general.ui.iapi.UIUtilities;

/**
 * FormulaTableListener observes <code>QInternalMatrix</code> events that
 * need to be reflected in its <code>FormulaTable</code>.
 */
class FormulaTableListener extends QInternalMatrix.ListenerAdapter {

    final FormulaTable formulaTable;

    FormulaTableListener(FormulaTable table) {
        formulaTable = table;
    }

    // --- Formula was added to the matrix
    public void formulaDidAdd(QMatrix sender, QFormula formula) {
        updateRowHeights();
        new AddRemoveFormulaChange(formula, true).post();
    }

    // --- Formula will be removed from the matrix
    public void formulaWillRemove(QMatrix sender, QFormula formula) {
        updateRowHeights();
        new AddRemoveFormulaChange(formula, false).post();
    }

    final class AddRemoveFormulaChange extends AddRemoveChange {
        QFormula formula;

        public AddRemoveFormulaChange(QFormula formula, boolean add) {
            super(add);
            this.formula = formula;
        }

        protected void add() {
            // The index is read when the change runs, after the formula has entered the matrix.
            int index = formulaTable.indexOf(formula);
            fireTableRowsInserted(index, index);
        }

        protected void remove() {
            // Cancel editing of a formula which is being removed
            if (formulaTable.isEditing()) {
                FormulaCell.Editor editor = (FormulaCell.Editor) formulaTable
                        .getCellEditor();

                if (editor.formulaUnderEdit() == formula) {
                    editor.cancelCellEditing();
                }
            }

            // Read before removal, since this follows formulaWillRemove while the formula is still
            // listed.
            int index = formulaTable.indexOf(formula);
            fireTableRowsDeleted(index, index);
        }
    }

    /**
     * Guarded by lock, so at most one row-height update is pending. FormulaTableRowHeightUpdate
     * clears it when it runs.
     */
    transient volatile boolean posted = false;

    Object lock = new Object();

    /**
     * Posts a single pending update of all row heights of the table.
     */
    private void updateRowHeights() {
        // Do nothing if the table is not in the ui hierarchy.
        if (formulaTable.isDisplayable()) {

            // Tables not yet in a displayable hierarchy post nothing. addNotify recomputes their
            // heights later.
            synchronized (lock) {
                if (!posted) {
                    posted = true;
                    new FormulaTableRowHeightUpdate(this).post();
                }
            }
        }
    }

    /**
     * Formula has changed, update row.
     */
    public void formulaDidChange(QMatrix sender, QFormula formula) {
        int index = formulaTable.indexOf(formula);

        // Changes to formulas that are not in the list are ignored.
        if (index >= 0) {
            updateRowHeights();
            new FormulaTableRowUpdate(this, new Object[] { this, index }, index)
                    .post();
        }
    }

    /**
     * Posts a marker to the change queue before a formula moves.
     */
    public void formulaWillMove(QMatrix table, int index, int newIndex) {
        updateRowHeights();
        // Only a marker is posted here. It flags a hidden table for rebuilding when the move is
        // undone.
        new FormulaTableUndoMarker(this).post();
    }

    /**
     * Posts a marker to the change queue after a formula moved.
     */
    public void formulaDidMove(QMatrix sender, int fromIndex, int toIndex) {
        updateRowHeights();
        // Only a marker is posted here. It flags a hidden table for rebuilding when the move is
        // redone.
        new FormulaTableRedoMarker(this).post();
    }

    // --- Support methods to ensure proper invocation on the event dispatch
    // thread
    final void fireTableRowsUpdated(int index0, int index1) {
        // Matrix events may arrive off the event thread, so every model update is queued to the
        // event thread.
        UIUtilities.invokeInEventDispatchThreadAsync(new FormulaTableRowsUpdatedTask(
                        this, index0, index1));
    }

    private void fireTableRowsInserted(int index0, int index1) {
        UIUtilities.invokeInEventDispatchThreadAsync(new FormulaTableRowsInsertedTask(
                        this, index0, index1));
    }

    private void fireTableRowsDeleted(int index0, int index1) {
        UIUtilities.invokeInEventDispatchThreadAsync(new FormulaTableRowsDeletedTask(
                        this, index0, index1));
    }
}
