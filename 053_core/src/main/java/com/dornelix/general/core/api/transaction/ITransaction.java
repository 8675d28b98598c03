package com.dornelix.general.core.api.transaction;

/**
 * A unit of work on the current thread that is committed or rolled back as a whole.
 */
public interface ITransaction
{
	/**
	 * Ends the transaction, keeping its changes.
	 */
	void commit();

	/**
	 * Ends the transaction, undoing its changes.
	 */
	void rollback();
}
