/*
 * Keeps one process-wide, ordered list of action ids and hands them back as actions bound to a
 * given context. Registration checks each id against ActionRegistry first, and getActions looks
 * every id up again on each call.
 */
package com.sytalin.ui.internal.general;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TabWindowActionRegistry {

    private static final TabWindowActionRegistry sInstance = new TabWindowActionRegistry();

    public static TabWindowActionRegistry getInstance() {
        return sInstance;
    }

    private List<String> actionIds = new ArrayList<>();

    /**
     * Throws IllegalStateException for an id that ActionRegistry doesn't know. Duplicates are
     * kept, so an id registered twice yields two entries.
     */
    public void registerContextAction(String actionId) {
        ContextActionWrapper<?> targetAction = ActionRegistry.instance().getAction(actionId);
        if (targetAction == null) {
            throw new IllegalStateException("Could not find action with id: " + actionId);
        }

        actionIds.add(actionId);
    }

    private ContextActionWrapper<?> wire(ContextActionWrapper<?> action, IActionContext context) {
        action.setContext(context);
        return action;
    }

    /**
     * The result follows registration order, and each looked-up wrapper has the given context set
     * on it before it is returned.
     */
    public List<AbstractSubxAction> getActions(IActionContext context) {
        return actionIds.stream().map(ActionRegistry.instance()::getAction).map((action) -> wire(action, context))
                .collect(Collectors.toList());
    }
}
