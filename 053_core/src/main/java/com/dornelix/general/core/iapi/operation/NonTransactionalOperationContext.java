package com.dornelix.general.core.iapi.operation;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.transaction.EmptyTransaction;

/**
 * Runs each operation directly on the calling thread; its long transactions do nothing.
 */
public class NonTransactionalOperationContext implements IOperationContext
{
	@Override
	public <T> T perform( final String name, final IOperation<T> operation )
	{
		return operation.perform();
	}

	@Override
	public ITransaction beginLongTransaction( final String name )
	{
		return new EmptyTransaction();
	}
}
