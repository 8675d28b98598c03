package com.dornelix.general.core.iapi.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Spreadsheet arithmetic: rounding to decimal places as people expect it (the value is first
 * taken to 15 significant digits, so that 2.675 rounds to 2.68), factorials and combinations.
 */
public class SubxMath
{
	private static final MathContext cSignificant = new MathContext( 15, RoundingMode.HALF_EVEN );

	/** 171! overflows a double */
	private static final int cMaxFactorialArgument = 170;

	/**
	 * @return The largest n whose factorial a double holds
	 */
	public static int maxFactorialArgument()
	{
		return cMaxFactorialArgument;
	}

	/**
	 * @return n! of n truncated to a whole number; NaN below 0, infinity above
	 *         {@link #maxFactorialArgument()}
	 */
	public static double factorial( final double inN )
	{
		long n = (long) inN;
		if( inN < 0 ) return Double.NaN;
		if( n > cMaxFactorialArgument ) return Double.POSITIVE_INFINITY;
		double ret = 1;
		for( int i = 2; i <= n; i++ )
			ret *= i;
		return ret;
	}

	/**
	 * @return The number of ways to choose k of n, both truncated to whole numbers; NaN when k is
	 *         negative or above n
	 */
	public static double combin( final double inN, final double inK )
	{
		long n = (long) inN, k = (long) inK;
		if( k < 0 || n < 0 || k > n ) return Double.NaN;
		k = Math.min( k, n - k );
		double ret = 1;
		for( long i = 1; i <= k; i++ )
			ret = ret * ( n - k + i ) / i;
		return ret < 9.007199254740992E15 ? Math.rint( ret ) : ret;
	}

	/**
	 * @return The value rounded half away from zero to the decimal places (negative places round
	 *         to tens, hundreds ...)
	 */
	public static double round( final double inValue, final double inPlaces )
	{
		return scale( inValue, inPlaces, RoundingMode.HALF_UP );
	}

	/**
	 * @return The value cut toward zero at the decimal places
	 */
	public static double roundDown( final double inValue, final double inPlaces )
	{
		return scale( inValue, inPlaces, RoundingMode.DOWN );
	}

	public static double roundDown( final double inValue )
	{
		return roundDown( inValue, 0 );
	}

	/**
	 * @return The value rounded away from zero at the decimal places
	 */
	public static double roundUp( final double inValue, final double inPlaces )
	{
		return scale( inValue, inPlaces, RoundingMode.UP );
	}

	public static double roundUp( final double inValue )
	{
		return roundUp( inValue, 0 );
	}

	private static double scale( final double inValue, final double inPlaces, final RoundingMode inMode )
	{
		if( Double.isNaN( inValue ) || Double.isInfinite( inValue ) || inValue == 0 ) return inValue;
		int places = (int) Math.max( -400, Math.min( 400, (long) inPlaces ) );
		return new BigDecimal( inValue ).round( cSignificant ).setScale( places, inMode ).doubleValue();
	}
}
