package com.dornelix.general.core.api.change;

/**
 * A change that does nothing unless a subclass overrides redo or undo.
 */
public class StubChange extends Change
{
	@Override
	public void redo()
	{
	}

	@Override
	public void undo()
	{
	}
}
