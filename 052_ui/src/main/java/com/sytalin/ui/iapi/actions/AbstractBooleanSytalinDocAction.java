package com.sytalin.ui.iapi.actions;

import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.internal.actions.SytalinActionUtils;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

/**
 * Superclass of boolean-valued actions that act on the current QModelDocumentFrame.
 * It will query the IActionContext for a component that supports the QModelDocumentFrame protocol
 * and return the attach doc frame.
 *
 */
public abstract class AbstractBooleanSytalinDocAction extends AbstractContextInspectorAction<Boolean> {
    
    /**
     * Return the target of this action.  This is the QInternalModelDocumentFrame that is the target of all boolean-valued
     * state setters for the current view and model.
     * @param context
     * @return The target of this action's state, or null
     */
    protected QInternalModelDocumentFrame getTarget(IActionContext context) {
        return SytalinActionUtils.instance.getModelFrame(context);
    }

    /**
     * Every instance reports the same fixed set of possible values: the shared boolean collection,
     * so the action is a plain true/false toggle.
     */
    public Collection<Boolean> getPossibleValues(IActionContext context) {
        return CollectionUtilities.cBooleans;
    }


    @Override
    protected boolean isEnabled(IActionContext context) {
        // Enablement needs a current model frame; the target-specific hook runs only when the
        // lookup returned one.
        QInternalModelDocumentFrame target = getTarget(context);
        // Overrides of isEnabled(target) never receive null, so they need no null check of their
        // own.
        if (target != null && isEnabled(target))
            return true;
        return false;
    }
    
    /**
     * Override to be notified when there is a non-null target
     * @param target
     * @return true if the action should be enabled.  Default: true
     */
    protected boolean isEnabled(QInternalModelDocumentFrame target) {
        // By default any action with a model frame present is enabled.
        return true;
    }
}
