package com.dornelix.general.core.api.progress;

import com.dornelix.general.core.api.OperationCanceledException;

/**
 * Shows the progress of a task and lets the user cancel it. Cancelling takes effect at the task's
 * next call, which throws CanceledException; the task may be cancelled only between
 * startCanCancel and the matching endCanCancel.
 */
public interface IProgressManager
{
	/** Thrown into a task that the user has cancelled. */
	public static class CanceledException extends OperationCanceledException
	{
		private static final long serialVersionUID = 1L;

		public CanceledException()
		{
			super( "Canceled" );
		}
	}

	public void startCanCancel();

	public void endCanCancel() throws CanceledException;

	/** Forgets a cancel request, so the task goes on. */
	public void suppressCancel();

	/**
	 * The fraction done, from 0 to 1; a negative value means unknown.
	 */
	public void update( double fraction ) throws CanceledException;

	public void update( String text ) throws CanceledException;

	public void updateTitle( String title ) throws CanceledException;

	public void checkCanceled() throws CanceledException;
}
