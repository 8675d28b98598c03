package com.dornelix.general.core.api;

/**
 * The side of a box something is placed on.
 */
public enum Position
{
	LEFT, RIGHT, TOP, BOTTOM;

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
