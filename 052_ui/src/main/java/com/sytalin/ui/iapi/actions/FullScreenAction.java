/*
 * Action that switches the ModelFrame found in the action context to full screen, and is enabled
 * only when the context provides one.
 */
package com.sytalin.ui.iapi.actions;

import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class FullScreenAction extends AbstractContextAction {
    /**
     * Runs outside a model transaction and synchronously.
     */
    public boolean runInTransaction() {
        return false;
    }

    public boolean runSynchronously() {
        return true;
    }

    public void performAction(IActionContext context, XActionEvent event) {
        // Relies on isEnabled having found a frame; a null here would throw.
        ModelFrame frame = context.getInterface(ModelFrame.class);
        frame.fullscreen();
    }

    protected boolean isEnabled(IActionContext context) {
        if (context.getInterface(ModelFrame.class) != null)
            return true;
        return false;
    }
}
