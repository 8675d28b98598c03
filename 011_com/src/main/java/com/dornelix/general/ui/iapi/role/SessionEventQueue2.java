/*
 * Replaces the AWT event queue so that each event is dispatched inside the session it belongs to.
 * postEvent wraps events posted from a thread whose current session is not the default in a
 * private SessionEvent. dispatchEvent unwraps these, or finds a session from the event itself or
 * its source. It then dispatches the event inside session.performOperation. Events with no session
 * are dispatched normally.
 */
package com.dornelix.general.ui.iapi.role;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.api.actions.context.ISessionProvider;

import java.awt.AWTEvent;
import java.awt.EventQueue;

import org.slf4j.Logger;

/**
 * An AWT EventQueue which makes sure that events queued from a given session are fired from that session.
 * 
 */
public class SessionEventQueue2 extends EventQueue {
	private static final Logger logger = StaticLoggerFactory.getLogger(SessionEventQueue2.class);

	public SessionEventQueue2() {
	}

	@Override
	protected void dispatchEvent(AWTEvent event) {
		// See if the event is part of a session
		SessionEvent sessionEvent = getSessionEvent(event);

		if (sessionEvent != null) {
			logger.debug("Dispatching event {} in session: {}", sessionEvent.wrapped, sessionEvent.session);
			sessionEvent.session.performOperation((IOperation) (VoidOperation) () -> {
				// The parent receives the original event, so listeners never see the wrapper type.
				super.dispatchEvent(sessionEvent.wrapped);
			});
		} else {
			super.dispatchEvent(event);
		}
	}

	private SessionEvent getSessionEvent(AWTEvent event) {
		SessionEvent sessionEvent = null;
		// Checks run in order: an existing wrapper first, then an event that names its own
		// session, then a lookup from the source; a null session at any step leaves the event
		// unwrapped.
		if (event instanceof SessionEvent) {
			sessionEvent = (SessionEvent) event;
		} else if (event instanceof ISessionProvider) {
			XSession session = ((ISessionProvider) event).getSession();
			if (session != null) {
				sessionEvent = new SessionEvent(event, session);
			}
		} else {
			ISessionProvider provider = RoleUtilities.findSessionProvider(event.getSource());
			if (provider != null) {
				XSession session = provider.getSession();
				if (session != null) {
					sessionEvent = new SessionEvent(event, session);
				}
			}
		}
		return sessionEvent;
	}

	@Override
	public void postEvent(AWTEvent theEvent) {
		// Such events already carry their session, which dispatchEvent reads directly.
		if (theEvent instanceof ISessionProvider) {
			super.postEvent(theEvent);
		} else {
			XSession session = CurrentSession.getThreadCurrentSession();
			// Identity comparison: only a thread running in a session other than the default
			// shared one causes wrapping.
			if (session != CurrentSession.cDefaultSession) {
				super.postEvent(new SessionEvent(theEvent, session));
			} else {
				super.postEvent(theEvent);
			}
		}
	}

	private static class SessionEvent extends AWTEvent {
		final AWTEvent wrapped;
		final XSession session;

		SessionEvent(AWTEvent wrapped, XSession session) {
			// The wrapper takes the source and id of the wrapped event, so both report the same
			// values.
			super(wrapped.getSource(), wrapped.getID());
			this.wrapped = wrapped;
			this.session = session;
		}
	}
}
