/*
 * Checks that rolling back a transaction undoes the changes made to a ChangeList inside it, and
 * that the transaction ends.
 */
package com.dornelix.general.core.iapi.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.change.ChangeList;

public class TransactionManagerTest
{
	@Test
	public void rollbackUndoesTheChanges()
	{
		final ChangeList<String> list = ChangeList.create();
		list.add( "kept" );

		final ITransaction transaction = TransactionManager.instance().begin();
		list.add( "dropped" );
		list.remove( "kept" );
		// Inside the transaction the list holds only "dropped"; after rollback it holds "kept"
		// again, which was added before begin.
		assertEquals( 1, list.size() );
		transaction.rollback();

		assertEquals( 1, list.size() );
		assertEquals( "kept", list.get( 0 ) );
		assertFalse( TransactionManager.instance().isInTransaction() );
	}
}
