package com.dornelix.general.core.api.change;

/**
 * A change with a forward and a backward action; inverted, redo goes back and undo forward.
 */
public abstract class ForwardBackChange extends Change
{
	private final boolean invert;

	protected ForwardBackChange( final boolean invert )
	{
		this.invert = invert;
	}

	protected abstract void forward();

	protected abstract void back();

	@Override
	public void redo()
	{
		if (invert)
			back();
		else
			forward();
	}

	@Override
	public void undo()
	{
		if (invert)
			forward();
		else
			back();
	}
}
