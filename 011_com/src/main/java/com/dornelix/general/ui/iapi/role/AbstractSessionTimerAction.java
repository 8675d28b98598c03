/*
 * Runs subclass work from a Swing Timer inside the session that was current on the thread calling
 * start(). Each firing wraps performAction in an operation that the captured session performs.
 * When no session was captured, for example after stop(), the operation runs directly.
 */
package com.dornelix.general.ui.iapi.role;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public abstract class AbstractSessionTimerAction implements ActionListener {

    public AbstractSessionTimerAction(int delay) {
        // Fires once unless the two-argument constructor asks for repeats.
        this(delay, false);
    }

	@SuppressWarnings("deprecation")
	public AbstractSessionTimerAction(int delay, boolean repeats)
    {
		timer = new Timer(delay, this);
        timer.setRepeats(repeats);
    }

	public void actionPerformed(final java.awt.event.ActionEvent e) {

		VoidOperation action = new VoidOperation() {
			@Override
			public void execute() {
				performAction(e);
			}
		};

		// The session is read once into a local, so a stop() between the check and the call cannot
		// leave a null session to call.
		XSession current = session;
		if (current != null)
			current.performOperation((IOperation) action);
		else
			action.execute();
	}

	public abstract void performAction(ActionEvent e);

	public void start() {
		session = CurrentSession.getThreadCurrentSession();
		timer.start();
	}

	public void stop() {
		timer.stop();
		session = null;
	}

	protected Timer getActualTimer() {
		return timer;
	}

	public boolean isRunning() {
		return timer.isRunning();
	}

	public void setInitialDelay(int delay) {
		timer.setInitialDelay(delay);
	}

	@SuppressWarnings("deprecation")
	private Timer timer;
	private XSession session;
}
