/*
 * Declares an action context that can be flushed, plus a shared factory that builds one around a
 * parent context.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.internal.actions.CachingActionContext;

public interface XCachingActionContext
	extends IActionContext
{
	/**
	 * Interface fields are implicitly static and final, so this is a single factory instance
	 * shared by all users.
	 */
	Factory cFactory = new CachingActionContext.Factory();
	
	void flush();
	
	public interface Factory
	{
		XCachingActionContext create(IActionContext parent);
	}
}
