/*
 * Manages the undo and redo stacks of committed UndoTransactions and opens and closes transactions
 * through the TransactionManager. perform and beginLongTransaction start a top-level transaction
 * that names this manager, and didCommit later pushes it if it is kept. undo and redo move one
 * transaction between the stacks, replaying it and notifying Listener objects before and after.
 * The stacks are guarded by this object's monitor, which is held only around stack access.
 */
package com.dornelix.general.core.iapi.change;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.prefs.Preferences;

import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

/**
 * Keeps the significant transactions committed through it, up to a limit read from the
 * preferences, and undoes and redoes them.
 */
public class UndoManager extends AbstractNotifier implements XInternalUndoManager
{
	public static final String cUndoLimitKey = "UndoLimit";
	public static final int cDefaultUndoLimit = 100;

	/**
	 * Reads the limit from the given node and falls back to 100 when the key is absent.
	 */
	public static int getUndoLimitPreference( final Preferences prefs )
	{
		return prefs.getInt( cUndoLimitKey, cDefaultUndoLimit );
	}

	public static void setUndoLimitPreference( final Preferences prefs, final int limit )
	{
		prefs.putInt( cUndoLimitKey, limit );
	}

	public static int getUndoLimitPreference( final IPreferences prefs )
	{
		return getUndoLimitPreference( prefs.getPreferencesNode() );
	}

	public static void setUndoLimitPreference( final IPreferences prefs, final int limit )
	{
		setUndoLimitPreference( prefs.getPreferencesNode(), limit );
	}

	private final Deque<UndoTransaction> undoStack = new ArrayDeque<UndoTransaction>();
	private final Deque<UndoTransaction> redoStack = new ArrayDeque<UndoTransaction>();
	private int limit = cDefaultUndoLimit;
	private boolean enabled = true;
	/**
	 * volatile so that getLastAction, which takes no lock, sees the latest of NONE, COMMIT, UNDO
	 * or REDO.
	 */
	private volatile Action lastAction = Action.NONE;

	public UndoManager()
	{
		updateStackSizeFromPreference();
	}

	public <T> T perform( final String name, final IOperation<T> operation )
	{
		// Commit happens only when the operation returns; a RuntimeException or Error rolls the
		// transaction back and is rethrown unchanged.
		final ITransaction transaction = beginLongTransaction( name );
		final T result;
		try
		{
			result = operation.perform();
		}
		catch (RuntimeException | Error e)
		{
			TransactionManager.instance().rollback( transaction, e );
			throw e;
		}
		TransactionManager.instance().commit( transaction );
		return result;
	}

	public <T> T performInsecurely( final String name, final IOperation<T> operation )
	{
		return CurrentSession.performInsecurely( (IOperation<T>) () -> perform( name, operation ) );
	}

	/**
	 * Inside a recording transaction the new one is nested in it and joins it when committed.
	 */
	public ITransaction beginLongTransaction( final String name )
	{
		final TransactionManager manager = TransactionManager.instance();
		final ITransaction current = manager.getCurrentTransaction();
		// A still-open recording transaction gets a nested one with no manager, so only the outer
		// transaction reaches the undo stack and listeners hear only of the outer begin.
		if (current instanceof UndoTransaction && !((UndoTransaction) current).isEnded())
			return manager.begin( new UndoTransaction( name, null ) );
		final UndoTransaction transaction = new UndoTransaction( name, this );
		manager.begin( transaction );
		for (Listener listener : getListenerArray( Listener.class ))
			listener.undoManagerDidBeginTransaction( this, transaction );
		return transaction;
	}

	public void performWithLastCommit( final Runnable runnable )
	{
		final TransactionManager manager = TransactionManager.instance();
		// Inside a transaction the runnable simply joins it, so there is nothing to merge.
		if (manager.isInTransaction())
		{
			runnable.run();
			return;
		}
		final UndoTransaction last;
		synchronized (this)
		{
			// The top of the undo stack is remembered before running, so a commit made in between
			// can be detected.
			last = undoStack.peek();
		}
		// With no manager, this transaction is not pushed as an undo step of its own.
		final UndoTransaction transaction = new UndoTransaction( null, null );
		manager.begin( transaction );
		try
		{
			runnable.run();
		}
		catch (RuntimeException | Error e)
		{
			manager.rollback( transaction, e );
			throw e;
		}
		manager.commit( transaction );
		synchronized (this)
		{
			// The changes are merged only if the remembered transaction is still on top, so
			// undoing it also undoes them. An empty stack or a commit in between leaves them
			// unmerged.
			if (last != null && last == undoStack.peek())
				last.append( transaction );
		}
	}

	/**
	 * Called by the transaction manager while the transaction is still current.
	 */
	public void willCommit( final UndoTransaction transaction )
	{
		for (Listener listener : getListenerArray( Listener.class ))
			listener.undoManagerWillCommitTransaction( this, transaction );
	}

	/**
	 * Called by the transaction manager once the transaction has ended.
	 */
	public void didCommit( final UndoTransaction transaction )
	{
		lastAction = Action.COMMIT;
		// Insignificant commits, or any commit while disabled, are not kept. Listeners still hear
		// of them, but no state event fires because the stacks are unchanged.
		final boolean kept = enabled && transaction.isSignificant();
		if (kept)
		{
			synchronized (this)
			{
				undoStack.push( transaction );
				// push adds at the head, so removeLast drops the oldest; with a limit of 100, the
				// 101st kept transaction evicts the first. A new commit also empties the redo
				// stack.
				while (undoStack.size() > limit)
					undoStack.removeLast();
				redoStack.clear();
			}
		}
		for (Listener listener : getListenerArray( Listener.class ))
			listener.undoManagerDidCommitTransaction( this, transaction );
		if (kept)
			fireStateChanged();
	}

	public void didRollback( final UndoTransaction transaction )
	{
		fireStateChanged();
	}

	public Action getLastAction()
	{
		return lastAction;
	}

	public synchronized boolean canUndo()
	{
		return !undoStack.isEmpty();
	}

	public synchronized boolean canRedo()
	{
		return !redoStack.isEmpty();
	}

	public void undo()
	{
		final UndoTransaction transaction;
		synchronized (this)
		{
			transaction = undoStack.poll();
		}
		if (transaction == null)
			return;
		for (Listener listener : getListenerArray( Listener.class ))
			listener.undoManagerWillUndo( this, transaction );
		lastAction = Action.UNDO;
		// If replay fails, both stacks are cleared and the transaction is not pushed onto the redo
		// stack.
		replay( transaction, true );
		synchronized (this)
		{
			redoStack.push( transaction );
		}
		for (Listener listener : getListenerArray( Listener.class ))
			listener.undoManagerDidUndo( this, transaction );
		fireStateChanged();
	}

	public void redo()
	{
		final UndoTransaction transaction;
		synchronized (this)
		{
			transaction = redoStack.poll();
		}
		if (transaction == null)
			return;
		for (Listener listener : getListenerArray( Listener.class ))
			listener.undoManagerWillRedo( this, transaction );
		lastAction = Action.REDO;
		replay( transaction, false );
		synchronized (this)
		{
			undoStack.push( transaction );
		}
		for (Listener listener : getListenerArray( Listener.class ))
			listener.undoManagerDidRedo( this, transaction );
		fireStateChanged();
	}

	/**
	 * A failed replay leaves the document between two states, so every transaction is forgotten.
	 */
	private void replay( final UndoTransaction transaction, final boolean undo )
	{
		try
		{
			TransactionManager.instance().replay( transaction, undo );
		}
		catch (RuntimeException | Error e)
		{
			clear();
			throw e;
		}
	}

	public String getUndoName()
	{
		final UndoTransaction transaction;
		synchronized (this)
		{
			transaction = undoStack.peek();
		}
		return label( "Undo", transaction );
	}

	public String getRedoName()
	{
		final UndoTransaction transaction;
		synchronized (this)
		{
			transaction = redoStack.peek();
		}
		return label( "Redo", transaction );
	}

	private static String label( final String verb, final UndoTransaction transaction )
	{
		// Falls back to the bare verb when the transaction is missing or its name is null or
		// empty; a transaction named Move gives "Undo Move".
		return transaction == null || transaction.getName() == null || transaction.getName().isEmpty() ? verb : verb + " " + transaction.getName();
	}

	public void clear()
	{
		synchronized (this)
		{
			undoStack.clear();
			redoStack.clear();
		}
		lastAction = Action.NONE;
		fireStateChanged();
	}

	public void setEnabled( final boolean enabled )
	{
		this.enabled = enabled;
		// Disabling drops all history, so re-enabling starts with empty stacks.
		if (!enabled)
			clear();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void updateStackSizeFromPreference()
	{
		final Preferences user = PreferencesProvider.instance().getUserPreferences().getPreferencesNode();
		// The user node's own UndoLimit wins, then its General child's, then 100. A stored 0 or
		// negative value becomes 1, and the undo stack is trimmed at once to the new limit.
		limit = Math.max( 1, user.getInt( cUndoLimitKey, getUndoLimitPreference( user.node( "General" ) ) ) );
		synchronized (this)
		{
			while (undoStack.size() > limit)
				undoStack.removeLast();
		}
	}

	protected void fireStateChanged()
	{
		for (Listener listener : getListenerArray( Listener.class ))
			listener.undoStateChanged( this );
	}
}
