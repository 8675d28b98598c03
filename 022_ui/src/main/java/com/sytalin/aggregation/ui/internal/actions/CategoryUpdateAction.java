/*
 * Action that asks the quantized category behind the selected projection category to update
 * itself. It is enabled only when such a category exists and reports that it can update.
 * Performing the action looks the category up again and does nothing if none is found.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class CategoryUpdateAction extends AbstractContextAction {
    
    //-----------------------------------------------------------------------------------------
    //                                        Public Methods 
    //-----------------------------------------------------------------------------------------

    public CategoryUpdateAction() {
    }

    /**
     * @see AbstractContextAction#performAction(IActionContext, XActionEvent)
     */
    public void performAction(IActionContext context, XActionEvent event) {
        QQuantizedCategory c = getQuantizedCategory(context);
        if (c != null) {
            // The category is resolved afresh on each call, so a selection that changed after
            // enablement is covered by this null check.
            c.update();
        }
    }
    
    //-----------------------------------------------------------------------------------------
    //                                        Protected Methods 
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        QQuantizedCategory c = getQuantizedCategory(context);
        // Both conditions are required: a category that exists but whose canUpdate returns false
        // keeps the action disabled.
        if (c != null && c.canUpdate()) {
            return true;
        }
        return false;
    }
    
    //-----------------------------------------------------------------------------------------
    //                                           Private Methods
    //-----------------------------------------------------------------------------------------

    private QQuantizedCategory getQuantizedCategory(IActionContext context) {
        QInternalProjectionCategory selection =
            context.getInterface(QInternalProjectionCategory.class);
        if (selection != null) {
            // Adapts through the category's own getInterface rather than the adapter utility; a
            // null result is treated as the category not being quantized.
            return selection.getCategory().getInterface(QQuantizedCategory.class);
        }
        return null;
    }
}
