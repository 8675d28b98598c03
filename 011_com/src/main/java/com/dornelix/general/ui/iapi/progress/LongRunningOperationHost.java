/*
 * Declares a host that runs a named asynchronous task.
 */
package com.dornelix.general.ui.iapi.progress;

import com.dornelix.general.ui.api.async.IAsyncTask;

public interface LongRunningOperationHost {
	public <T> void run(String name, IAsyncTask<T> runnable);
}
