package com.dornelix.general.ui.iapi.progress;

import java.awt.Component;

/**
 * Defers doRun until the progress panel found from source is idle, so the work never overlaps a
 * running operation.
 */
public abstract class InvokeLaterRunner implements Runnable {
	private Component source;

	public InvokeLaterRunner(Component source) {
		this.source = source;
	}

	/**
	 * Runs the runnable later on the event thread, once the progress panel found from source is
	 * idle.
	 */
	public static void invokeLater(Component source, final Runnable runnable) {
		ProgressPanel.invokeLater(source, new InvokeLaterRunner(source) {
			@Override
			protected void doRun() {
				runnable.run();
			}
		});
	}

	// reschedules itself while the progress panel is busy
	public final void run() {
		ProgressPanel progressPanel = ProgressPanel.findProgressPanel(source);
		// Each retry requeues this same instance, so doRun runs at most once per scheduling.
		if (progressPanel.isRunning()) {
			ProgressPanel.invokeLater(source, this);
		} else {
			doRun();
		}
	}

	// called only when no progress operation is running
	protected abstract void doRun();
}
