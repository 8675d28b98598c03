package com.dornelix.general.ui.iapi.role;

import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.ui.api.actions.context.ISessionProvider;

import java.util.Objects;

/**
 * A runnable which implements ISessionProvider so it will be executed by a thread in the given session.
 * 
 */
public class SessionRunnable implements Runnable, ISessionProvider {
	private final Runnable target;
	private final XSession session;

	/**
	 * The target must not be null; the session may be.
	 */
	public SessionRunnable(Runnable target, XSession session) {
		this.target = Objects.requireNonNull(target);
		this.session = session;
	}

	@Override
	public XSession getSession() {
		return session;
	}

	@Override
	public void run() {
		// With no session the target runs directly in the calling thread.
		if (session != null) {
			session.run(target::run);
		} else {
			target.run();
		}
	}
}
