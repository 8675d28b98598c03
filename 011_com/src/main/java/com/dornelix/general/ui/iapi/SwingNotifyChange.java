package com.dornelix.general.ui.iapi;

import com.dornelix.general.core.api.change.StubChange;

/**
 * This change runs a notifier in the event dispatch thread whenever the change
 * is redone or undone.
 */
public class SwingNotifyChange extends StubChange {

	/**
	 * A null notifier is accepted here and fails only at redo or undo, when notifier::run is
	 * evaluated.
	 */
	private Runnable notifier;

	/**
	 * Posts a change for firing a runnable notifier in the event dispatch thread
	 * when the changes undo or redo.
	 * 
	 * @param notifier The notifier to be fired in the event dispatch thread after
	 *                 an undo or redo. This should change the state of the
	 *                 application when done in an undo or redo.
	 */
	public static void post(Runnable notifier) {
		new SwingNotifyChange(notifier).post();
	}

	/**
	 * 
	 * @param notifier The notifier to run in the event dispatch thread
	 */
	protected SwingNotifyChange(Runnable notifier) {
		this.notifier = notifier;
	}

	/**
	 * Runs the notifier asynchronously in the event dispatch thread.
	 */
	private void postChangeInDispatchThread() {
		// Runs asynchronously, so the undo or redo does not wait for the notifier.
		UIUtilities.invokeInEventDispatchThreadAsync(notifier::run);
	}

	/**
	 * The notifier runs only on redo and after undo, never when the change is first posted.
	 */
	public void redo() {
		postChangeInDispatchThread();
	}

	public void afterUndo() {
		postChangeInDispatchThread();
	}
}
