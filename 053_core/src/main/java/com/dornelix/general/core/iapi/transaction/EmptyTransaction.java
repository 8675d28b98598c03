package com.dornelix.general.core.iapi.transaction;

import com.dornelix.general.core.api.transaction.ITransaction;

/**
 * A transaction that records nothing: changes posted in it are applied and cannot be rolled back.
 */
public class EmptyTransaction implements ITransaction
{
	public void commit()
	{
		TransactionManager.instance().commit( this );
	}

	public void rollback()
	{
		TransactionManager.instance().rollback( this, null );
	}
}
