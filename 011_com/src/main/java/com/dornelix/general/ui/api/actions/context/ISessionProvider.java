/*
 * Supplies the XSession that code tied to this provider should run under.
 */
package com.dornelix.general.ui.api.actions.context;

import com.dornelix.general.core.api.role.XSession;

public interface ISessionProvider {
	public XSession getSession();
}
