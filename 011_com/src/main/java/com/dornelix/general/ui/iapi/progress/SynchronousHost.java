/*
 * Runs an asynchronous task at once on the calling thread. The result goes to success, and any
 * exception from run or success goes to exception. done is called in every case.
 */
package com.dornelix.general.ui.iapi.progress;

import com.dornelix.general.ui.api.async.IAsyncTask;

public class SynchronousHost implements LongRunningOperationHost {

	private static final SynchronousHost cInstance = new SynchronousHost();
	
	public static SynchronousHost instance() {
		return cInstance;
	}

	public static <T> void runSynchronously(IAsyncTask<T> runnable) {
		// The name is passed as null because run never reads it.
		cInstance.run(null,runnable);
	}

	public <T> void run(String name, IAsyncTask<T> runnable) {
		try {
			final T value = runnable.run();
			runnable.success(value);
		} catch (Exception ex) {
			try {
				runnable.exception(ex);
			} catch (RuntimeException rex) {
				throw rex;
			} catch (Exception thex) {
				// A checked exception from the handler is wrapped, but the wrapper carries the
				// task's original exception, not the handler's.
				throw new RuntimeException(ex);
			}
		} finally {
			runnable.done();
		}
	}
}
