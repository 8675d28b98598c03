/*
 * Finds the session tied to an action context or UI object, and runs code under that session.
 */
package com.dornelix.general.ui.iapi.role;

import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;
import java.awt.Window;

public class RoleUtilities {

	public static void runInSessionContext(IActionContext context,
			Runnable runner) {
		ISessionProvider prov = context
				.getInterface(ISessionProvider.class);

		// The session is pushed only when the provider's differs from the thread's, and the
		// finally pops that same session, so the thread's stack is restored even if the runner
		// throws.
		boolean pushSession = prov != null
				&& prov.getSession() != CurrentSession
						.getThreadCurrentSession();

		if (pushSession)
			CurrentSession.pushThreadCurrentSession(prov.getSession());

		try {
			runner.run();
		} finally {
			if (pushSession)
				CurrentSession.popThreadCurrentSession(prov.getSession());
		}
	}

	public static ISessionProvider findSessionProvider(Object source) {
		if (source instanceof ISessionProvider)
			return (ISessionProvider) source;
		if (source instanceof Component)
			return findSessionProvider((Component) source);

		return null;
	}

    /**
     * Walks up the parents to the first ISessionProvider; a parentless Window continues with its
     * owner, and the top of the chain yields null.
     */
    public static ISessionProvider findSessionProvider(Component source)
    {
		if ( source == null )
			return null;

		if ( source instanceof ISessionProvider )
			return ((ISessionProvider)source);
		else if (source.getParent() != null) {
			return findSessionProvider(source.getParent());
		}
		else if ( source instanceof Window ) {
			return findSessionProvider(( (Window) source).getOwner());
		}

		return null;
	}
}
