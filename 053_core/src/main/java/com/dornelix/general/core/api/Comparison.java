package com.dornelix.general.core.api;

/**
 * The outcome of comparing two values.
 */
public enum Comparison
{
	LessThan, EqualTo, GreaterThan;

	/**
	 * Maps a Comparator style result: negative, zero or positive.
	 */
	public static Comparison fromInt( final int comparison )
	{
		return comparison < 0 ? LessThan : comparison == 0 ? EqualTo : GreaterThan;
	}
}
