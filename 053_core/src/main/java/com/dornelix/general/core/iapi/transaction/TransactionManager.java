package com.dornelix.general.core.iapi.transaction;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import com.dornelix.framework.Log;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.transaction.XTransactionManager;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.change.UndoTransaction;
import com.dornelix.general.core.iapi.role.CurrentSession;

/**
 * Keeps a stack of open transactions for each thread; the top one is current. A transaction begun
 * inside a recording one joins it when committed. {@link Change#post()} comes here: the change is
 * applied and, if the current transaction records, recorded.
 */
public class TransactionManager extends AbstractNotifier implements XTransactionManager
{
	private static final Log log = Log.of( TransactionManager.class );
	private static final TransactionManager cInstance = new TransactionManager();

	public static TransactionManager instance()
	{
		return cInstance;
	}

	private final ThreadLocal<Deque<ITransaction>> stacks = ThreadLocal.withInitial( ArrayDeque::new );

	protected TransactionManager()
	{
	}

	public ITransaction getCurrentTransaction()
	{
		return stacks.get().peek();
	}

	public boolean isInTransaction()
	{
		return !stacks.get().isEmpty();
	}

	/**
	 * Begins a recording transaction that belongs to no undo manager.
	 */
	public ITransaction begin()
	{
		return begin( new UndoTransaction( null, null ) );
	}

	/**
	 * Makes the given transaction current.
	 */
	public ITransaction begin( final ITransaction transaction )
	{
		stacks.get().push( transaction );
		return transaction;
	}

	public void commit()
	{
		final ITransaction transaction = getCurrentTransaction();
		if (transaction == null)
			throw new IllegalStateException( "No transaction to commit" );
		commit( transaction );
	}

	/**
	 * Ends the transaction, keeping its changes. Operations registered with
	 * {@link #performBeforeCommit} run first, inside it. Committing an ended transaction does nothing.
	 */
	public void commit( final ITransaction transaction )
	{
		if (transaction instanceof UndoTransaction)
		{
			final UndoTransaction undoTransaction = (UndoTransaction) transaction;
			if (undoTransaction.isEnded())
				return;
			for (List<IOperation<?>> ops = undoTransaction.takeBeforeCommit(); !ops.isEmpty(); ops = undoTransaction.takeBeforeCommit())
				for (IOperation<?> op : ops)
					op.perform();
			if (undoTransaction.getUndoManager() != null)
				undoTransaction.getUndoManager().willCommit( undoTransaction );
			if (!undoTransaction.end())
				return;
			remove( transaction );
			final ITransaction outer = getCurrentTransaction();
			if (outer instanceof UndoTransaction)
				((UndoTransaction) outer).append( undoTransaction );
			else
			{
				undoTransaction.runAfterChanges();
				if (undoTransaction.getUndoManager() != null)
					undoTransaction.getUndoManager().didCommit( undoTransaction );
			}
		}
		else if (!remove( transaction ))
			return;
		fireComplete( transaction, true );
	}

	/**
	 * Ends the transaction, undoing the changes recorded in it.
	 * @param cause what made the transaction fail, or null
	 */
	public void rollback( final ITransaction transaction, final Throwable cause )
	{
		if (transaction instanceof UndoTransaction)
		{
			final UndoTransaction undoTransaction = (UndoTransaction) transaction;
			if (!undoTransaction.end())
				return;
			remove( transaction );
			replay( undoTransaction, true );
			if (undoTransaction.getUndoManager() != null)
				undoTransaction.getUndoManager().didRollback( undoTransaction );
		}
		else if (!remove( transaction ))
			return;
		if (cause != null)
			log.info( "Rolled back {0} after {1}", transaction, cause );
		fireComplete( transaction, false );
	}

	private boolean remove( final ITransaction transaction )
	{
		final Deque<ITransaction> stack = stacks.get();
		if (stack.peek() == transaction)
		{
			stack.pop();
			return true;
		}
		if (stack.remove( transaction ))
		{
			log.warn( "Transaction {0} ended while not current", transaction );
			return true;
		}
		return false;
	}

	private void fireComplete( final ITransaction transaction, final boolean committed )
	{
		for (Listener listener : getListenerArray( Listener.class ))
			listener.transactionDidComplete( this, transaction, committed );
	}

	/**
	 * Undoes or redoes the changes of a transaction. Changes posted meanwhile are applied but not
	 * kept; the after changes among them run at the end, after those of the transaction.
	 */
	public void replay( final UndoTransaction transaction, final boolean undo )
	{
		final UndoTransaction scratch = new UndoTransaction( null, null );
		stacks.get().push( scratch );
		try
		{
			if (undo)
				transaction.undoChanges();
			else
				transaction.redoChanges();
		}
		finally
		{
			stacks.get().remove( scratch );
		}
		transaction.runAfterChanges();
		scratch.runAfterChanges();
	}

	/**
	 * Makes a transaction of another thread current on this thread too.
	 */
	public void propagate( final ITransaction transaction )
	{
		stacks.get().push( transaction );
	}

	/**
	 * Undoes {@link #propagate}.
	 */
	public void unpropagate( final ITransaction transaction )
	{
		stacks.get().remove( transaction );
	}

	/**
	 * Applies a change and records it in the current transaction if that records. An
	 * {@link AfterChange} posted where nothing records runs at once.
	 */
	public void post( final Change change )
	{
		final ITransaction transaction = getCurrentTransaction();
		final UndoTransaction recorder = transaction instanceof UndoTransaction && !((UndoTransaction) transaction).isEnded() ? (UndoTransaction) transaction : null;
		if (change instanceof AfterChange)
		{
			if (recorder == null)
				((AfterChange) change).after();
			else
				recorder.record( change );
			return;
		}
		change.firstDo();
		if (recorder != null)
			recorder.record( change );
	}

	/**
	 * Runs the operation just before the current transaction commits, or now if none records.
	 */
	public void performBeforeCommit( final IOperation<?> operation )
	{
		final ITransaction transaction = getCurrentTransaction();
		if (transaction instanceof UndoTransaction)
			((UndoTransaction) transaction).addBeforeCommit( operation );
		else
			operation.perform();
	}

	/**
	 * Runs the operation with no current transaction, so its changes are applied and not recorded.
	 */
	public <T> T performOutsideTransaction( final IOperation<T> operation )
	{
		final Deque<ITransaction> saved = stacks.get();
		stacks.set( new ArrayDeque<ITransaction>() );
		try
		{
			return operation.perform();
		}
		finally
		{
			stacks.set( saved );
		}
	}

	public void performOutsideTransaction( final Runnable runnable )
	{
		performOutsideTransaction( (IOperation<Void>) () -> {
			runnable.run();
			return null;
		} );
	}

	/**
	 * Runs the operation outside any transaction and without permission checks.
	 */
	public <T> T performInsecurelyOutsideTransaction( final IOperation<T> operation )
	{
		return CurrentSession.performInsecurely( (IOperation<T>) () -> performOutsideTransaction( operation ) );
	}
}
