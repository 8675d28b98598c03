package com.dornelix.general.core.iapi.change;

import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.operation.IOperation;

public interface XInternalUndoManager extends XUndoManager
{
	/**
	 * What an undo manager did last.
	 */
	public enum Action
	{
		NONE, COMMIT, UNDO, REDO
	}

	Action getLastAction();

	/**
	 * Like perform, without permission checks.
	 */
	<T> T performInsecurely( String name, IOperation<T> operation );

	/**
	 * Runs the runnable and adds its changes to the last committed transaction, so that they are
	 * undone with it.
	 */
	void performWithLastCommit( Runnable runnable );
}
