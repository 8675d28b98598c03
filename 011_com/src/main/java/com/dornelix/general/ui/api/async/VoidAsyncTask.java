/*
 * Specializes the async task for work with no result: implementers write execute, and the default
 * run calls it and returns null.
 */
package com.dornelix.general.ui.api.async;

public interface VoidAsyncTask extends IAsyncTask<Void>{
	
	public static class VoidAsyncImpl extends IAsyncTask.AsyncTaskImpl<Void, VoidAsyncImpl> implements VoidAsyncTask {
		public VoidAsyncImpl(ExceptionThrowingRunnable execute) {
			this(execute, () -> {});
		}
		public VoidAsyncImpl(ExceptionThrowingRunnable execute, Runnable success) {
			// Wraps execute as a supplier that runs it and yields null, and success as a consumer
			// that ignores that null.
			super(() -> { execute.run(); return null; }, ignored -> success.run());
		}
		@Override 
		public void execute() throws Exception {
			run();
		}
	}
	
	public static VoidAsyncImpl create(ExceptionThrowingRunnable execute) {
		return new VoidAsyncImpl(execute);
	}
	
	public static VoidAsyncImpl create(ExceptionThrowingRunnable execute, Runnable success) {
		return new VoidAsyncImpl(execute, success);
	}
	
	@FunctionalInterface
	public interface ExceptionThrowingRunnable {
		public void run() throws Exception;
	}

	public default Void run() throws Exception {
		execute();
		return null;
	}
		
	public void execute() throws Exception;
	
	/**
	 * Forwards the null result to the no-argument success, which does nothing unless overridden.
	 */
	public default void success(Void value) {
		success();
	}
	
	public default void success() {}
	
}
