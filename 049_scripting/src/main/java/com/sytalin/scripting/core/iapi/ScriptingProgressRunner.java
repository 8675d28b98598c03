/*
 * Runs a scripted operation on a new worker thread and blocks the caller until it ends, the
 * preference timeout passes, or the user cancels. Transaction, audit record, session, progress
 * manager and optional extra context are captured on the calling thread, installed on the worker,
 * and removed in reverse after the run. A shared timer polls for cancellation. Calls made from
 * inside a worker run inline.
 */
package com.sytalin.scripting.core.iapi;

import com.sytalin.scripting.core.api.QScriptingPreferences;
import com.sytalin.scripting.core.sapi.impl.InvalidSelectionException;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.audit.AuditRecordBus;
import com.dornelix.general.core.iapi.audit.XAuditRecord;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;

/**
 * Runs operations in a background thread and implements the progress panel
 * and time out behaviors that are associated with running a script.
 */
public class ScriptingProgressRunner {

	/**
	 * The work to run; its return value is handed back to the caller of runScriptWithTimeout.
	 */
	public interface ScriptedOperation<T> {

		T runScript();

	}

	protected static Logger logger = StaticLoggerFactory.getLogger(ScriptingProgressRunner.class);

	/**
	 * Read on the calling thread at submit time and then run on the worker before the operation,
	 * so callers must set it on their own thread beforehand. The popper below runs after the
	 * operation.
	 */
	public static ThreadLocal<Runnable> tContextPusher = new ThreadLocal<>();
	
	public static ThreadLocal<Runnable> tContextPopper = new ThreadLocal<>();

	/**
	 * Run the given operation with a timeout set by the Preferences.
	 */
	public static <T> T runScriptWithTimeout(ScriptedOperation<T> operation) {
		// A new runner per call reads the timeout preference again and keeps its own workerThread.
		return new ScriptingProgressRunner().runWithTimeout(operation);
	}

	/**
	 * One shared non-daemon timer thread for all runs; each run schedules its own cancel-polling
	 * task on it.
	 */
	protected static Timer timer = new Timer("script-timeout", false);

	protected int timeout;

	protected Thread workerThread;
	
	private ScriptingProgressRunner() {
		timeout = QScriptingPreferences.getPreferences().getScriptTimeout();
		logger.debug("Script timeout set to "+timeout);
		// Zero or negative means no timeout, so it becomes Integer.MAX_VALUE/2 seconds
		// (1073741823).
		if (timeout <=0) {
			timeout = Integer.MAX_VALUE/2;
		}
	}

	protected <T> T runWithTimeout(ScriptedOperation<T> operation) {
		// We may already be in a worker thread and so this nested operation should just run
		if (Thread.currentThread().getName().startsWith("scriptrunner-")) {
			return operation.runScript();
		}

		IProgressManager progressManager = ThreadProgressManager.getCurrent();

		progressManager.update(Messages.getString("ScriptingProgressRunner.ProgressMsg"));

		ExecutorService executor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("scriptrunner-%d").build());

		Future<T> future = null;
		// After a one-second delay, checks every half second whether the user canceled; if so it
		// interrupts the worker, stops the executor and unschedules itself.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					progressManager.checkCanceled();
				} catch ( IProgressManager.CanceledException e ) {
					if (workerThread != null) {
						workerThread.interrupt();
					}
					executor.shutdownNow();
					cancel();
				}
			}
		};
		timer.schedule(task, 1000, 500); // every 1/2 second check for cancel

		// These values live in thread-locals, so they must be captured here before the lambda runs
		// on the worker thread.
		XSession session = CurrentSession.getThreadCurrentSession();
		XAuditRecord record = AuditRecordBus.instance().getCurrentRecord();
		ITransaction trans = TransactionManager.instance().getCurrentTransaction();
		Runnable contextPusher = ScriptingProgressRunner.tContextPusher.get();
		Runnable contextPopper = ScriptingProgressRunner.tContextPopper.get();
		try {
			future = executor.submit( () -> {
				// Saved so the timer task can interrupt this thread on cancel.
				workerThread = Thread.currentThread();

				// Propagate all necessary context across to the new thread
				if ( trans != null ) {
					TransactionManager.instance().propagate(trans);
				}
				if ( record != null ) {
					AuditRecordBus.instance().propagate(record);
				}
				CurrentSession.pushThreadCurrentSession(session);
				ThreadProgressManager.setCurrent(progressManager);
				if ( contextPusher != null ) {
					contextPusher.run();
				}
				// Cancellation is enabled only after all context is installed on the worker.
				progressManager.startCanCancel();

				try {
					return operation.runScript();
				} finally { // clear state for next script worker
					// Stops the cancel polling, then removes the context in roughly the reverse
					// order it was installed, so a reused thread starts clean.
					task.cancel();
					progressManager.endCanCancel();
					if ( contextPopper != null ) {
						contextPopper.run();
					}
					if ( trans != null ) {
						TransactionManager.instance().unpropagate(trans);
					}
					if ( record != null ) {
						AuditRecordBus.instance().unpropagate(record);
					}
					ThreadProgressManager.setCurrent(null);
					CurrentSession.popThreadCurrentSession(session);
				}
			});

			return future.get(timeout, TimeUnit.SECONDS);

		} catch ( TimeoutException e ) {
			// cancel(true) interrupts the worker that is still running, and the polling task is
			// stopped as well.
			future.cancel(true);
			task.cancel();
			String message = MessageFormat.format(Messages.getString("ScriptingProgressRunner.TimeOutMsg"), timeout); //$NON-NLS-1$
			logger.debug(message);
			throw new SubxHandledException(message);
		} catch ( InterruptedException e ) {
			// The interrupt flag is restored and the wait is reported as a user cancel.
			Thread.currentThread().interrupt();
			throw new IProgressManager.CanceledException();
		} catch ( ExecutionException e ) {
			// The root cause is unwrapped so that cancellation and invalid-selection errors reach
			// the caller as their own types; any other error is wrapped in a RuntimeException.
			Throwable cause = ExceptionUtilities.getRootCause(e);
			if ( cause instanceof OperationCanceledException ) {
				logger.debug("Script Canceled by User");
				throw (OperationCanceledException) cause;
			}
			if ( cause instanceof InvalidSelectionException ) {
				throw (InvalidSelectionException) cause;
			}
			logger.debug("Script threw exception: " + cause.getMessage());
			throw new RuntimeException(cause);
		} finally {
			// Runs on every path; the executor takes no new tasks and its thread ends once the
			// task finishes.
			executor.shutdown();
		}
	}
}
