package com.dornelix.general.core.api.transaction;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * Keeps the current transaction of each thread and reports the end of transactions.
 */
public interface XTransactionManager extends INotifier
{
	public interface Listener extends IListener
	{
		default void transactionDidComplete( final XTransactionManager sender, final ITransaction transaction, final boolean committed )
		{
		}
	}

	public static class ListenerAdapter implements Listener
	{
	}

	ITransaction getCurrentTransaction();

	boolean isInTransaction();
}
