package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Action site, provides a context for actions 
 * 
 * 
 */public interface ActionSite 
{
	/**
     * @return current action context
     */
    public IActionContext getActionContext();
}
