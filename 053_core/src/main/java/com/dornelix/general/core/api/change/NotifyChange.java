package com.dornelix.general.core.api.change;

/**
 * A change whose action runs alike when it is posted, undone and redone, such as clearing a
 * cache or telling listeners. It is insignificant.
 */
public abstract class NotifyChange extends Change
{
	public static void post( final Runnable action )
	{
		new NotifyChange()
		{
			@Override
			protected void change()
			{
				action.run();
			}
		}.post();
	}

	protected abstract void change();

	@Override
	public void redo()
	{
		change();
	}

	@Override
	public void undo()
	{
		change();
	}

	@Override
	public boolean isSignificant()
	{
		return false;
	}
}
