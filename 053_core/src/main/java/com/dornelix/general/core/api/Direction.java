package com.dornelix.general.core.api;

import com.dornelix.general.core.iapi.Messages;

public enum Direction
{
	cUp, cDown, cLeft, cRight;

	/**
	 * The direction in words, as lists of directions (the Format pane's Direction) show it.
	 */
	@Override
	public String toString()
	{
		return Messages.getString( "Direction_" + name() ); //$NON-NLS-1$
	}
}
