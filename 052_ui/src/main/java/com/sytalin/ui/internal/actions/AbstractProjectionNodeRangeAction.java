/*
 * Resolves the action's target from the grid selection: only a selected projection range that is a
 * QInternalProjectionNodeRange becomes the target, and anything else gives null.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public abstract class AbstractProjectionNodeRangeAction extends AbstractTypedContextAction<QInternalProjectionNodeRange> {
    public AbstractProjectionNodeRangeAction() {
        super(QInternalProjectionNodeRange.class);
    }

    @Override
    protected QInternalProjectionNodeRange getTarget(IActionContext cContext) {
        // The lookup runs once; after targetSet is true, the stored target is returned without
        // reading the selection again, even when that target is null.
        if (!targetSet) {
            QMatrixViewSelection grid = cContext.getInterface(QMatrixViewSelection.class);
            target = grid != null && grid.getSelectedProjectionRange() instanceof QInternalProjectionNodeRange
                    ? (QInternalProjectionNodeRange) grid.getSelectedProjectionRange() : null;
            targetSet = true;
        }

        return target;
    }
}
