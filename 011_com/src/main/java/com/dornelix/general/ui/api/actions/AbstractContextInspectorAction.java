package com.dornelix.general.ui.api.actions;

import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;
import java.util.Collections;

/**
 * This is an abstract IContextInspectorAction which will use the context to determine if the action is actually
 * enabled.
 */
public abstract class AbstractContextInspectorAction<T> extends AbstractContextUpdatableAction
    implements IContextInspectorListAction<T> {

    /** {@inheritDoc} */
    @Override
    public boolean runInTransaction() {
        // Transactional and asynchronous by default, matching AbstractContextAction.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean runSynchronously() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<T> getPossibleValues(IActionContext context) {
        // No options by default; the empty set is immutable, so callers must not add to it.
        return Collections.emptySet();
    }

    /** {@inheritDoc} */
    @Override
    public void update(XAction action, IActionContext context) {
        // Only the enabled state is synced here; visibility and the current value are left as they
        // are.
        action.setEnabled(isEnabled(context));
    }

    /**
     * isEnabled is called to determine if the current action is enabled. This method can be overridden in subclasses to
     * provide a different method of determining if the action is enabled.
     * @param context the context that contains the view
     * @return true if the action is enabled, false otherwise
     */
    @SuppressWarnings({"UnusedParameters"})
    protected boolean isEnabled(IActionContext context) {
        return true;
    }
}
