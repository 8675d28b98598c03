package com.dornelix.general.core.iapi.change;

import com.dornelix.general.core.api.change.Change;

/**
 * A change that leaves no step to undo on its own.
 */
public abstract class InsignificantChange extends Change
{
	@Override
	public boolean isSignificant()
	{
		return false;
	}
}
