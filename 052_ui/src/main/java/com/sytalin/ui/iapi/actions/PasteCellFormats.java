package com.sytalin.ui.iapi.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.ui.internal.clipboard.ClipboardCellFormats;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Paste the cell number formats contained in the ClipboardCellFormats buffer.
 */
public class PasteCellFormats extends AbstractContextAction {

    /**
     * Uses the MatrixGridUISelection from the context, when present, which exposes a full projection range.
     * isEnabled only checks that the clipboard buffer holds formats.
     */
    public void performAction(IActionContext context, XActionEvent evt) {
        MatrixGridUISelection selectionManager = context.getInterface(MatrixGridUISelection.class);
        if (selectionManager == null) {
            return;
        }
        QInternalFullProjectionRange selection = selectionManager.getInterface(QInternalFullProjectionRange.class);
        ClipboardCellFormats.instance().applyFormats(selection);
    }

    /**
     * The formats are applied inside a transaction, unlike the view-only actions here.
     */
    public boolean runInTransaction() {
        return true;
    }

    public boolean runSynchronously() {
        return true;
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        // The action is enabled whenever the buffer holds formats, whatever the current context.
        return ClipboardCellFormats.instance().hasFormats();
    }

}
