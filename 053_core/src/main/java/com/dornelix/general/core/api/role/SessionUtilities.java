package com.dornelix.general.core.api.role;

import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.role.XInternalRole;

public final class SessionUtilities
{
	private SessionUtilities()
	{
	}

	/**
	 * @return true if the current session's role may do anything, as the modeler's does
	 */
	public static boolean isModelerSession()
	{
		final XRole role = CurrentSession.getThreadCurrentSession().getRole();
		return role instanceof XInternalRole && ((XInternalRole) role).isUber();
	}
}
