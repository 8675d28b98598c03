/*
 * Context action that hides the items outside the selection of a projection node range and is
 * enabled only when the range allows it; it leaves the grid selection as it is.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class HideUnselectedItemsAction extends AbstractProjectionNodeRangeAction {

    @Override
    protected void performAction(QInternalProjectionNodeRange target, IActionContext actionContext, XActionEvent event) {
        target.hideUnselectedItems();
    }

    @Override
    protected boolean isEnabled(QInternalProjectionNodeRange target) {
        return target.canHideUnselectedItems();
    }
}
