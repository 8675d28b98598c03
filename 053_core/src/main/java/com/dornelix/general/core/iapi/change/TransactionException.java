package com.dornelix.general.core.iapi.change;

/**
 * Thrown when rolling back after a failure fails as well; the rollback failure is suppressed in it.
 */
public class TransactionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public TransactionException( final Throwable cause, final Throwable rollbackFailure )
	{
		super( cause );
		if (rollbackFailure != null)
			addSuppressed( rollbackFailure );
	}
}
