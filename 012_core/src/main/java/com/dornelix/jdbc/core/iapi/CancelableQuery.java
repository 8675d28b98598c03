package com.dornelix.jdbc.core.iapi;

import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Utility class allowing the query to be cancelled, by running the SQL in its
 * own thread so that it can be cancelled easily and polling the
 * ProgressManager.isCanceled()
 */
public class CancelableQuery {

	/**
	 * Runs the query on a worker thread. The worker writes results or exception before it sets
	 * complete under the lock, so the caller sees them once isComplete() returns true.
	 */
	private static class Query implements Runnable {

		String sql;

		Statement statement;

		ResultSet results;

		SQLException exception;

		boolean complete;

		private Query(Statement statement, String sql) throws SQLException {
			this.sql = sql;
			this.statement = statement;
		}

		public synchronized boolean isComplete() {
			return complete;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				results = statement.executeQuery(sql);
			} catch (SQLException e) {
				exception = e;
			}
			// Setting complete and notifying on the same monitor the caller waits on wakes the
			// caller early instead of after the full wait.
			synchronized (this) {
				complete = true;
				this.notifyAll();
			}
		}

		/**
		 * Cancel the underlying Statement
		 */
		public void cancel() {
			try {
				statement.cancel();
			} catch (SQLException e) {
				// ignore any exception raised
			}
		}
	}

	/**
	 * Execute the given query on the {@link Statement} and return the
	 * results. If the user cancels the query (checked by polling the
	 * {@link IProgressManager} of the current thread), the statement is
	 * cancelled and the cancellation is rethrown.
	 * 
	 * @param statement
	 *            Statement to use
	 * @param sql
	 *            Query to run
	 * 
	 * @return ResultSet providing results of the query
	 * 
	 * @throws SQLException
	 *             If the SQL has problems
	 */
	public static ResultSet executeCancelableQuery(Statement statement, String sql) throws SQLException {

		// Create the query and start in to its own thread
		Query query = new Query(statement, sql);
		new Thread(query).start();

		// Get the progress manager so we can see if it has been
		// cancelled
		IProgressManager manager = ThreadProgressManager.getCurrent();
		manager.startCanCancel();
		try {

			while (!query.isComplete()) {

				// Check to see if we have been canceled by the progress manager...
				try {
					manager.checkCanceled();
				} catch (IProgressManager.CanceledException ce) {
					// Ask the driver to abort the running statement before rethrowing, so the
					// worker's executeQuery can end.
					query.cancel();
					throw ce;
				}

				// Wait on the query to finish too
				synchronized (query) {
					try {
						// Wait at most 500 ms, so cancellation is polled about twice a second even
						// when no notify arrives.
						query.wait(500);
					} catch (InterruptedException e1) {
					}
				}

			}
			if (query.exception != null) {
				throw query.exception;
			}
			return query.results;
		} finally {
			// Always paired with startCanCancel, also when the query fails or is cancelled.
			manager.endCanCancel();
		}
	}
}
