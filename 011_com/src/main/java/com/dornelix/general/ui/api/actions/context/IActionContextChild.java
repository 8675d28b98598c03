package com.dornelix.general.ui.api.actions.context;

/**
 * An IActionContextChild is a context that is currently a child of a windowed context. When that context is changed
 * from being the current context to not being it the context will have the willLoseCurrent called. And when it becomes
 * the current context didGainCurrent will be called.
 */
public interface IActionContextChild extends IActionContext {

    /**
     * This is called when this context is about to stop being the current context in the given parent
     * @param newParent the parent in which this context loses being current
     */
    void willLoseCurrent(IActionContextParent newParent);

    /**
     * This is called when this context has become the current context in the given parent
     * @param newParent the parent in which this context has become current
     */
    void didGainCurrent(IActionContextParent newParent);
}
