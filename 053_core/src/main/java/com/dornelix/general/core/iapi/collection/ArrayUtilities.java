package com.dornelix.general.core.iapi.collection;

import java.util.Objects;

/**
 * Searches in arrays by equality. A null array holds nothing.
 */
public final class ArrayUtilities
{
	private ArrayUtilities()
	{
	}

	/**
	 * The first index whose element equals value, or -1.
	 */
	public static int indexOf( final Object[] array, final Object value )
	{
		if( array != null )
			for( int i = 0; i < array.length; i++ )
				if( Objects.equals( array[i], value ) )
					return i;
		return -1;
	}

	public static int indexOf( final int[] array, final int value )
	{
		if( array != null )
			for( int i = 0; i < array.length; i++ )
				if( array[i] == value )
					return i;
		return -1;
	}

	public static boolean contains( final Object[] array, final Object value )
	{
		return indexOf( array, value ) >= 0;
	}

	public static boolean contains( final int[] array, final int value )
	{
		return indexOf( array, value ) >= 0;
	}
}
