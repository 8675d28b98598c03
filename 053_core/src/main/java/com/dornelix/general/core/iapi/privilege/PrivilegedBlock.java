package com.dornelix.general.core.iapi.privilege;

import java.security.PrivilegedAction;

/**
 * A privileged action with no result: run calls perform.
 */
public abstract class PrivilegedBlock implements PrivilegedAction<Object>
{
	protected abstract void perform();

	@Override
	public Object run()
	{
		perform();
		return null;
	}
}
