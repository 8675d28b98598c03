package com.dornelix.general.core.iapi.math;

/**
 * Comparison of doubles that allows for rounding noise.
 */
public class DoubleMath
{
	/** relative tolerance: about the last two of the 15 to 16 significant digits */
	private static final double cRelative = 1e-13;

	/** absolute tolerance, so that noise left from cancellation counts as zero */
	private static final double cAbsolute = 1e-15;

	/**
	 * @return Whether the two differ by no more than rounding noise: relatively by 1e-13, or
	 *         absolutely by 1e-15
	 */
	public static boolean approximatelyEqual( final double inA, final double inB )
	{
		if( inA == inB ) return true;
		double diff = Math.abs( inA - inB );
		return diff <= cAbsolute || diff <= cRelative * Math.max( Math.abs( inA ), Math.abs( inB ) );
	}
}
