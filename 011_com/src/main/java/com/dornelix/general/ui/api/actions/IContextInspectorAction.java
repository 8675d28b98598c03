package com.dornelix.general.ui.api.actions;

import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * An IContextInspectorAction is an action in an IActionContext that is a getter and setter for the underlying value
 * in the context. For example, the action could return the current paragraph indent in the context. If you
 * want to have the action be able to have a list of values then it should implement IContextInspectorListAction.
 * @see IContextInspectorListAction
 * @param <T> the type of value
 */
public interface IContextInspectorAction<T> extends IContextUpdatableAction {

    /** The name of the property that represents what the value was last set at */
    String cLastSetValueProperty = "LastSetValue";

    /**
     * retrieves the current value for this action in the given context
     *
     * @param context the IActionContext in which to get the value
     * 
     * @return the current value in this action for this context
     */
    T getValue(IActionContext context);

    /**
     * This sets the value for this action in the given context
     *
     * @param context the IActionContext in which to set the value
     * @param value the value to set in this action for this context
     */
    void setValue(IActionContext context, T value);
}
