package com.dornelix.general.core.iapi.util;

public final class NumberUtilities
{
	private NumberUtilities()
	{
	}

	/**
	 * The least value; NaN if any value is NaN.
	 */
	public static double min( final double[] values )
	{
		double min = Double.POSITIVE_INFINITY;
		for( final double value : values )
			min = Math.min( min, value );
		return min;
	}

	/**
	 * The greatest value; NaN if any value is NaN.
	 */
	public static double max( final double[] values )
	{
		double max = Double.NEGATIVE_INFINITY;
		for( final double value : values )
			max = Math.max( max, value );
		return max;
	}

	/**
	 * Parses length characters from start, around spaces.
	 * 
	 * @throws NumberFormatException if they are not a number
	 */
	public static double parseDouble( final char[] chars, final int start, final int length )
	{
		return Double.parseDouble( new String( chars, start, length ) );
	}
}
