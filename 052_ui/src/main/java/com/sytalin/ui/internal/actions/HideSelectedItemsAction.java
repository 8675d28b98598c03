/*
 * Context action that hides the selected items of a projection node range, then clears the grid
 * selection when the context has a matrix grid component; it is enabled only when the range can
 * hide them.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class HideSelectedItemsAction extends AbstractProjectionNodeRangeAction {

    @Override
    protected void performAction(QInternalProjectionNodeRange target, IActionContext actionContext, XActionEvent event) {
        target.hideSelectedItems();
        QMatrixGridComponent<?> comp = actionContext.getInterface(QMatrixGridComponent.class);
        if (comp != null)
            comp.clearSelection();
    }

    @Override
    protected boolean isEnabled(QInternalProjectionNodeRange target) {
        return target.canHideSelectedItems();
    }
}
