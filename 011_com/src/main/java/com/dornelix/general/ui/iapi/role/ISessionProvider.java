package com.dornelix.general.ui.iapi.role;

import com.dornelix.general.core.api.role.XSession;

/**
 * Lets components and events carry a session, which the event queue dispatches their events in.
 */
public interface ISessionProvider {

	XSession getSession();
}
