/*
 * Base for context actions that run in a transaction and off the current thread; update copies
 * isEnabled onto the bound XAction, and isEnabled returns true unless a subclass overrides it.
 */
package com.dornelix.general.ui.api.actions;

import com.dornelix.general.ui.api.actions.context.IActionContext;

public abstract class AbstractContextAction extends AbstractContextUpdatableAction implements IContextAction {

    @Override
    public boolean runInTransaction() {
        return true;
    }

    @Override
    public boolean runSynchronously() {
        return false;
    }

    @Override
    public void update(XAction action, IActionContext context) {
        action.setEnabled(isEnabled(context));
    }

    @SuppressWarnings({"UnusedParameters"})
    protected boolean isEnabled(IActionContext context) {
        return true;
    }

}
