package com.dornelix.general.core.api.operation;

import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.operation.NonTransactionalOperationContext;

/**
 * Where operations run: a document's context runs each one as a named, undoable transaction.
 */
public interface IOperationContext
{
	/** Runs operations directly, outside any transaction. */
	public static final IOperationContext cNullContext = new NonTransactionalOperationContext();

	public <T> T perform( String name, IOperation<T> operation );

	/**
	 * Runs the operation under its user-visible name; the second name identifies it to usage
	 * records, which a context without them ignores.
	 */
	public default <T> T perform( final String name, final String usageName, final IOperation<T> operation )
	{
		return perform( name, operation );
	}

	/**
	 * Starts a transaction that stays open across several operations until it is ended.
	 */
	public ITransaction beginLongTransaction( String name );
}
