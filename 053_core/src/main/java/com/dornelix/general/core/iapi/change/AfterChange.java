package com.dornelix.general.core.iapi.change;

import com.dornelix.general.core.api.change.Change;

/**
 * Runs {@link #after()} once the transaction it is posted in is complete, and again after each
 * undo and redo of that transaction. Posted outside a recording transaction it runs at once.
 */
public abstract class AfterChange extends Change
{
	public static void post( final boolean significant, final Runnable action )
	{
		new AfterChange( significant )
		{
			@Override
			public void after()
			{
				action.run();
			}
		}.post();
	}

	public static void postInsignificantChange( final Runnable action )
	{
		post( false, action );
	}

	private final boolean significant;

	public AfterChange()
	{
		this( true );
	}

	public AfterChange( final boolean significant )
	{
		this.significant = significant;
	}

	public abstract void after();

	@Override
	public void firstDo()
	{
	}

	@Override
	public void redo()
	{
	}

	@Override
	public void undo()
	{
	}

	@Override
	public boolean isSignificant()
	{
		return significant;
	}
}
