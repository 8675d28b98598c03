package com.dornelix.general.core.api.change;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.transaction.ITransaction;

/**
 * Keeps the committed transactions of a document so that they can be undone and redone. Its
 * operations run in transactions committed when they return and rolled back when they throw.
 */
public interface XUndoManager extends INotifier, IOperationContext
{
	public interface Listener extends IListener
	{
		default void undoStateChanged( final XUndoManager sender )
		{
		}

		default void undoManagerDidBeginTransaction( final XUndoManager sender, final ITransaction transaction )
		{
		}

		default void undoManagerWillCommitTransaction( final XUndoManager sender, final ITransaction transaction )
		{
		}

		default void undoManagerDidCommitTransaction( final XUndoManager sender, final ITransaction transaction )
		{
		}

		default void undoManagerWillUndo( final XUndoManager sender, final ITransaction transaction )
		{
		}

		default void undoManagerDidUndo( final XUndoManager sender, final ITransaction transaction )
		{
		}

		default void undoManagerWillRedo( final XUndoManager sender, final ITransaction transaction )
		{
		}

		default void undoManagerDidRedo( final XUndoManager sender, final ITransaction transaction )
		{
		}
	}

	public static class ListenerAdapter implements Listener
	{
	}

	boolean canUndo();

	boolean canRedo();

	void undo();

	void redo();

	/**
	 * @return the label of the undo action, naming the transaction it undoes
	 */
	String getUndoName();

	String getRedoName();

	/**
	 * Forgets every transaction.
	 */
	void clear();

	/**
	 * A disabled undo manager keeps no transactions.
	 */
	void setEnabled( boolean enabled );

	boolean isEnabled();

	/**
	 * Reads the number of kept transactions from the preferences again.
	 */
	void updateStackSizeFromPreference();
}
