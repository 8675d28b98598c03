package com.dornelix.general.core.iapi.change;

import java.util.ArrayList;
import java.util.List;

import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

/**
 * A transaction that records the changes posted in it, so that it can be rolled back, and once
 * committed to an {@link UndoManager}, undone and redone.
 */
public class UndoTransaction implements ITransaction
{
	private final String name;
	private final UndoManager undoManager;
	private final List<Change> changes = new ArrayList<Change>();
	private final List<IOperation<?>> beforeCommit = new ArrayList<IOperation<?>>();
	private boolean ended;

	/**
	 * @param undoManager where the transaction goes once committed, or null
	 */
	public UndoTransaction( final String name, final UndoManager undoManager )
	{
		this.name = name;
		this.undoManager = undoManager;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the name of the action, shared by every transaction of that action
	 */
	public String getGenericDescription()
	{
		return name;
	}

	public UndoManager getUndoManager()
	{
		return undoManager;
	}

	public void commit()
	{
		TransactionManager.instance().commit( this );
	}

	public void rollback()
	{
		TransactionManager.instance().rollback( this, null );
	}

	/**
	 * Marks the transaction ended.
	 * @return false if it had ended already
	 */
	public synchronized boolean end()
	{
		final boolean was = ended;
		ended = true;
		return !was;
	}

	public synchronized boolean isEnded()
	{
		return ended;
	}

	/**
	 * Records a change; a {@link SingletonAfterChange} that the transaction holds already is dropped.
	 * @return false if the change was dropped
	 */
	public synchronized boolean record( final Change change )
	{
		if (change instanceof SingletonAfterChange)
			for (Change c : changes)
				if (c instanceof SingletonAfterChange && ((SingletonAfterChange) c).isSame( (SingletonAfterChange) change ))
					return false;
		changes.add( change );
		return true;
	}

	/**
	 * Takes on the changes and pending operations of a nested transaction.
	 */
	public void append( final UndoTransaction nested )
	{
		for (Change change : nested.getChanges())
			record( change );
		synchronized (this)
		{
			beforeCommit.addAll( nested.takeBeforeCommit() );
		}
	}

	public synchronized void addBeforeCommit( final IOperation<?> operation )
	{
		beforeCommit.add( operation );
	}

	/**
	 * @return the operations to run before commit, which are then forgotten
	 */
	public synchronized List<IOperation<?>> takeBeforeCommit()
	{
		final List<IOperation<?>> result = new ArrayList<IOperation<?>>( beforeCommit );
		beforeCommit.clear();
		return result;
	}

	public synchronized List<Change> getChanges()
	{
		return new ArrayList<Change>( changes );
	}

	/**
	 * @return true if a change in it is significant
	 */
	public synchronized boolean isSignificant()
	{
		for (Change change : changes)
			if (change.isSignificant())
				return true;
		return false;
	}

	/**
	 * Undoes the changes, last first; no transaction should record while this runs.
	 */
	public void undoChanges()
	{
		final List<Change> list = getChanges();
		for (int i = list.size() - 1; i >= 0; i--)
			list.get( i ).undo();
		for (Change change : list)
			change.afterUndo();
	}

	/**
	 * Redoes the changes in order.
	 */
	public void redoChanges()
	{
		for (Change change : getChanges())
			change.redo();
	}

	/**
	 * Runs the {@link AfterChange}s in the order they were posted.
	 */
	public void runAfterChanges()
	{
		for (Change change : getChanges())
			if (change instanceof AfterChange)
				((AfterChange) change).after();
	}

	@Override
	public String toString()
	{
		return "UndoTransaction[" + name + "]";
	}
}
