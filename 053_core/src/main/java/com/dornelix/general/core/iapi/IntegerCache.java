package com.dornelix.general.core.iapi;

/**
 * Shares the Integer objects of small non-negative values, a wider range than Integer.valueOf
 * keeps.
 */
public final class IntegerCache
{
	private static final Integer[] sCache = new Integer[ 4096 ];

	private IntegerCache()
	{
	}

	public static Integer get( final int value )
	{
		if( value < 0 || value >= sCache.length )
			return Integer.valueOf( value );
		Integer result = sCache[ value ];
		if( result == null )
		{
			result = Integer.valueOf( value );
			sCache[ value ] = result;
		}
		return result;
	}
}
