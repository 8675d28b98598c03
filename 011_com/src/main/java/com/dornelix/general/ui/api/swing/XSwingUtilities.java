/*
 * Posts runnables to the Swing event thread wrapped in a SessionRunnable, so they run under a
 * chosen session rather than whatever the event thread holds. The session is taken from the
 * calling thread, and only when that is the default session is a component's session provider
 * consulted.
 */
package com.dornelix.general.ui.api.swing;

import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.api.actions.context.ISessionProvider;
import com.dornelix.general.ui.iapi.role.RoleUtilities;
import com.dornelix.general.ui.iapi.role.SessionRunnable;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class XSwingUtilities {
	//Some runnables need to run in session context.  
	//This class handles that for SwingUtilties.
	
	public static void invokeLater(Runnable runner) {
		// A null component skips the provider lookup, so the calling thread's session is used as
		// is.
		invokeLater(null, runner);
	}
	
	public static void invokeLater(Component c, Runnable runner) {
		XSession session = CurrentSession.getThreadCurrentSession();
		// Example: a call from a thread holding the default session, with a component under a
		// session provider, posts the runner with the provider's session; if no provider is found
		// the default session is kept.
		if(session == CurrentSession.cDefaultSession && c != null) {
			ISessionProvider provider = RoleUtilities.findSessionProvider(c);
			if (provider != null)
				session = provider.getSession();
		}
		SwingUtilities.invokeLater(new SessionRunnable(runner, session));
	}
	
	public static void invokeAndWait(Runnable runner) throws InvocationTargetException, InterruptedException {
		invokeAndWait(null, runner);
	}
	
	public static void invokeAndWait(Component c, Runnable runner) throws InvocationTargetException, InterruptedException {
		XSession session = CurrentSession.getThreadCurrentSession();
		if(session == CurrentSession.cDefaultSession && c != null) {
			ISessionProvider provider = RoleUtilities.findSessionProvider(c);
			if (provider != null)
				session = provider.getSession();
		}
		// Same session choice as invokeLater, but blocks until the runner finishes on the event
		// thread.
		SwingUtilities.invokeAndWait(new SessionRunnable(runner, session));
	}
}
