package com.sytalin.ui.api.spreadsheet;

import com.sytalin.engine.api.QFormula;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.ui.api.selection.ISelection;

import java.util.List;

/**
 * <code>QFormulaTableSelection</code> for selection in modeling tables
 * 
 */
public interface QFormulaTableSelection
extends ISelection, ICanCopyPaste, ICanSelect, IHasNotes {
    public List<? extends QFormula> getSelectedFormulae();
    /**
     * Each can query gates its paired action; check it before calling autoGenerateSkips,
     * doAcknowledgeCycles, doMoveUp or doMoveDown.
     */
    public boolean canAutoGenerateSkips();
    public void autoGenerateSkips();
    public boolean canAcknowledgeCycles();
    public void doAcknowledgeCycles();
    public boolean canMoveUp();
    public void doMoveUp();
    public boolean canMoveDown();
    public void doMoveDown();
    /** Removes the selected formulas, keeping the values they calculated as input; see canDelete */
    public void deleteWithoutClearing();
}
