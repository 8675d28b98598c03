package com.dornelix.general.core.api.change;

import com.dornelix.general.core.iapi.transaction.TransactionManager;

/**
 * One undoable step. {@link #post()} applies it and records it in the current transaction of the
 * thread; undoing or rolling back that transaction calls {@link #undo()}, redoing it
 * {@link #redo()}. Without a recording transaction the change is applied and forgotten.
 */
public abstract class Change
{
	/**
	 * Posts a change made of two actions.
	 */
	public static void post( final Runnable redo, final Runnable undo )
	{
		new Change()
		{
			@Override
			public void redo()
			{
				redo.run();
			}

			@Override
			public void undo()
			{
				undo.run();
			}
		}.post();
	}

	/**
	 * Applies this change with {@link #firstDo()} and records it.
	 */
	public void post()
	{
		TransactionManager.instance().post( this );
	}

	/**
	 * Applies the change the first time; by default as a redo.
	 */
	public void firstDo()
	{
		redo();
	}

	public abstract void redo();

	public abstract void undo();

	/**
	 * Called once all the changes of a transaction have been undone.
	 */
	public void afterUndo()
	{
	}

	/**
	 * A transaction made only of insignificant changes leaves no step to undo.
	 */
	public boolean isSignificant()
	{
		return true;
	}
}
