/*
 * Exposes the toolbar flag as a checkable document action whose value is the inverse of the stored
 * hide flag, so checked means toolbars shown.
 */
package com.sytalin.presentation.ui.internal.actions;

import com.sytalin.presentation.ui.iapi.CanvasToolbarVisibilityManager;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.actions.AbstractBooleanSytalinDocAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ToggleCanvasToolbarAction extends AbstractBooleanSytalinDocAction
{
    protected boolean isEnabled(QInternalModelDocumentFrame frame)
    {
        // Enabled only when a frame with a model document is present.
        return (frame != null && frame.getModelDocument() != null);
    }

    public boolean runInTransaction()
    {
        return false;
    }
        
    @Override
    public Boolean getValue(IActionContext context)
    {
        return !CanvasToolbarVisibilityManager.isHideToolbars(getTarget(context));
    }
    
    @Override
    public void setValue(IActionContext context, Boolean value)
    {
        // Inverts on write, so true stores hide=false; value must not be null because !value
        // unboxes it.
        CanvasToolbarVisibilityManager.setHideToolbars(getTarget(context), !value);
    }
}
