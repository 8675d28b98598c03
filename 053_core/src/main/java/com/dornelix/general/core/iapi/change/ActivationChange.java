package com.dornelix.general.core.iapi.change;

import com.dornelix.general.core.api.change.Change;

/**
 * Activates or deactivates: redo applies the given activation, undo the opposite.
 */
public abstract class ActivationChange extends Change
{
	private final boolean activation;

	public ActivationChange( final boolean activation )
	{
		this.activation = activation;
	}

	protected abstract void activate( boolean activation );

	@Override
	public void redo()
	{
		activate( activation );
	}

	@Override
	public void undo()
	{
		activate( !activation );
	}
}
