/*
 * Listener told when a worker-thread operation begins and when it ends.
 */
package com.dornelix.general.ui.iapi.progress;

import com.dornelix.general.core.api.notification.IListener;

public interface ProgressNotify extends IListener {
	public void beginWorkerThreadOperation();

	public void endWorkerThreadOperation();
}
