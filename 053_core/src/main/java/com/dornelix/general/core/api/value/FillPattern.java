package com.dornelix.general.core.api.value;

/**
 * The patterns an area can be filled with, in the order of the paint patterns that draw them
 * (see Pattern.getPatternFromFill).
 */
public enum FillPattern
{
	cNone, cSolid, cHorizontal, cVertical, cDiagonalUp, cDiagonalDown, cCross, cDiagonalCross, cDots, cDense;

	/**
	 * The pattern's number, its position in this list.
	 */
	public int getPattern()
	{
		return ordinal();
	}
}
