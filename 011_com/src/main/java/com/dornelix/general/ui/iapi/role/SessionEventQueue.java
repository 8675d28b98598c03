/*
 * Event queue that dispatches each event inside a session. When a thread whose current session is
 * not the default posts an event, the event is wrapped in a SessionEvent. On dispatch these are
 * unwrapped, and events that carry a session run in their own session. For other events a session
 * provider is sought in the source component's hierarchy or, for invocation events, by reflection
 * into the runnable, Timer and listeners behind them. Events with no session found are dispatched
 * plainly.
 */
package com.dornelix.general.ui.iapi.role;

import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.InvocationEvent;
import java.lang.reflect.Field;
import java.security.AccessController;

import javax.swing.Timer;

public class SessionEventQueue extends EventQueue {

	/**
	 * Debug printing is on only when the system property is exactly "true".
	 */
	private static final boolean sDebugEventQueue = "true".equals(System
			.getProperty("com.dornelix.general.ui.iapi.SessionEventQueue.Debug"));

	public SessionEventQueue() {
	}

	public static void invokeLater(Runnable runnable) {
		invokeLater(CurrentSession.getThreadCurrentSession(), runnable);
	}

    public static void invokeLater(XSession session, Runnable runnable)
    {
        // A null session is replaced by the default session, so the queued event always carries
        // one.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new SessionInvocationEvent(session == null ? CurrentSession.cDefaultSession : session, runnable));
    }

	private static class SessionInvocationEvent extends InvocationEvent
			implements ISessionProvider {
        XSession session;

        @SuppressWarnings("deprecation")
        protected SessionInvocationEvent(XSession session, Runnable runnable) {
			super(Toolkit.getDefaultToolkit(), runnable);
			this.session = session;
		}

		public XSession getSession() {
			return session;
		}
	}

	@Override
	protected void dispatchEvent(AWTEvent event) {
        // The wrapped event, not the wrapper, is handed to the base dispatcher, inside the session
        // captured when it was posted.
        if ( event instanceof SessionEvent ) {
            final SessionEvent sessionEvent = (SessionEvent)event;

            if ( sDebugEventQueue )
                System.out.println("Event in session: " + sessionEvent.session);

            sessionEvent.session.performOperation(new VoidOperation() {
                @Override
                public void execute()
                {
                    SessionEventQueue.super.dispatchEvent(sessionEvent.wrapped);
                }
            });
        }
		else if (event instanceof ISessionProvider) {
            XSession session = ((ISessionProvider) event).getSession();

            if ( session != null ) {
                session.performOperation(new VoidOperation() {
                        @Override
                        public void execute()
                        {
                            SessionEventQueue.super.dispatchEvent(event);
                        }
                });
            }
            else {
                super.dispatchEvent(event);
            }
		}
		else {
			ISessionProvider provider = RoleUtilities.findSessionProvider(event
					.getSource());

			// A source that is neither a component nor a provider gives no provider, so invocation
			// events fall back to reflection.
			if (provider == null && event instanceof InvocationEvent) {
				InvocationEvent invEvent = (InvocationEvent) event;

				provider = introspectForProvider(invEvent);
			}

			if (provider != null) {
				final XSession session = provider.getSession();
				if (sDebugEventQueue)
					System.out.println("Event in session: " + session);

				CurrentSession.performWithSession(session, new VoidOperation() {
					@Override
					public void execute() {
						SessionEventQueue.super.dispatchEvent(event);
					}
				});
			} else {
				super.dispatchEvent(event);
			}
		}
	}

	/**
	 * Searches superclasses first, from the top of the chain down. In each class, the first field
	 * whose type fits is read, and a null or unreadable value lets the search go on in the
	 * subclass. For example, a matching parent field that holds null still lets a subclass field
	 * be found.
	 */
	private <T> T findValue(Object target, Class<?> targetClass, Class<T> clazz) {
		if (targetClass == null)
			return null;

		T value = null;
		value = findValue(target, targetClass.getSuperclass(), clazz);

		if (value == null) {
			Field fields[] = AccessController
					.doPrivileged(Priv.getDeclaredFields(targetClass));

			for (Field field : fields) {
				if (clazz.isAssignableFrom(field.getType())) {
					try {
						AccessController.doPrivileged(Priv.setAccessible(field));
						value = clazz.cast(field.get(target));
					} catch (Exception ex) {
						value = null;
					}
					break;
				}
			}
		}

		return value;
	}

	@SuppressWarnings("deprecation")
	private ISessionProvider introspectForProvider(InvocationEvent thing) {
		Runnable run = findValue(thing, thing.getClass(), Runnable.class);

		if (run != null) {
			Timer t = findValue(run, run.getClass(), Timer.class);

			if (t != null) {
				for (ActionListener al : t.getActionListeners()) {
					Component c = findValue(al, al.getClass(), Component.class);

					if (c == null) {
						Class<?> enclosing = al.getClass().getEnclosingClass();
						if (enclosing != null) {
							Object parent = findValue(al, al.getClass(),
									enclosing);

							if (parent != null) {
								c = findValue(parent, parent.getClass(),
										Component.class);
							}
						}
					}

					if (c != null) {
						return RoleUtilities.findSessionProvider(c);
					}
				}
			} else {
				Component c = findValue(run, run.getClass(), Component.class);

				if (c != null)
					return RoleUtilities.findSessionProvider(c);
			}
		}

		return null;
	}

	@Override
	public void postEvent(AWTEvent theEvent) {
		// Events that carry their own session are posted as they are, so
		// their session is not replaced by the current thread's one.
		if (theEvent instanceof ISessionProvider)
			super.postEvent(theEvent);
		else {
			XSession session = CurrentSession.getThreadCurrentSession();

			// Identity comparison: only events posted from threads running in a session other than
			// the default one get wrapped.
			if (session != CurrentSession.cDefaultSession)
				super.postEvent(new SessionEvent(theEvent, session));
			else
				super.postEvent(theEvent);
		}
	}

	private static class SessionEvent extends AWTEvent {
        AWTEvent wrapped;
		XSession session;

		@SuppressWarnings("deprecation")
		SessionEvent(AWTEvent wrapped, XSession session) {
			super(wrapped.getSource(), wrapped.getID());

			this.wrapped = wrapped;
			this.session = session;
		}
	}
}
