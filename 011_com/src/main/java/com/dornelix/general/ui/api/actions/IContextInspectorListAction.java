package com.dornelix.general.ui.api.actions;

import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

/**
 * This works like an IContextInspectorAction except this action can return a list of values instead of just a single
 * value. For example, this could return a list of values that the particular ActionContext can accept instead of just
 * the value of the context at a particular place.
 *
 * @see IContextInspectorAction
 * @param <T> the type of value that is returned in the list
 */
public interface IContextInspectorListAction<T> extends IContextInspectorAction<T> {

    /**
     * This returns a Collection of possible values that can be used in the given context. For example, you could return
     * the installed look and feels so that a view could use that Collection to tell the user which look and feels are
     * installed.
     *
     * @param context IActionContext in which to get the possible values
     * 
     * @return a Collection of things that are possible to set in the context
     */
    Collection<T> getPossibleValues(IActionContext context);
}
