package com.dornelix.general.core.api;

import com.dornelix.general.core.iapi.Messages;

/**
 * The side of a box something is placed on.
 */
public enum Position
{
	LEFT, RIGHT, TOP, BOTTOM;

	/**
	 * The side in words, as lists of sides (the Format pane's Label Position) show it.
	 */
	@Override
	public String toString()
	{
		return Messages.getString( "Position_" + name() ); //$NON-NLS-1$
	}

	public Position getOppositeSide()
	{
		switch( this )
		{
			case LEFT:
				return RIGHT;
			case RIGHT:
				return LEFT;
			case TOP:
				return BOTTOM;
			default:
				return TOP;
		}
	}
}
