package com.dornelix.general.core.iapi.change;

import com.dornelix.general.core.api.change.Change;

/**
 * Adds or removes something: an adding change adds on redo and removes on undo, a removing one
 * the reverse.
 */
public abstract class AddRemoveChange extends Change
{
	private final boolean add;

	public AddRemoveChange( final boolean add )
	{
		this.add = add;
	}

	protected abstract void add();

	protected abstract void remove();

	@Override
	public void redo()
	{
		if (add)
			add();
		else
			remove();
	}

	@Override
	public void undo()
	{
		if (add)
			remove();
		else
			add();
	}
}
