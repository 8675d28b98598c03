package com.dornelix.general.core.iapi.collection;

import com.dornelix.general.core.api.Comparison;

/**
 * Binary searches over a sorted Searchable. All searches return an index or -1.
 */
public final class BinarySearch
{
	private BinarySearch()
	{
	}

	/**
	 * The first index whose element equals value, or -1.
	 */
	public static <T> int search( final Searchable<T> list, final T value )
	{
		return search( list, value, false );
	}

	/**
	 * With insertionPoint, the first index whose element is not below value (size() when all
	 * are), so value can be inserted there keeping the order. Otherwise the first index whose
	 * element equals value, or -1.
	 */
	public static <T> int search( final Searchable<T> list, final T value, final boolean insertionPoint )
	{
		final int index = firstNotBelow( list, value );
		if( insertionPoint )
			return index;
		if( index < list.size() && list.compareAt( index, value ) == Comparison.EqualTo )
			return index;
		return -1;
	}

	/** The last index whose element is below value, or -1. */
	public static <T> int searchLessThan( final Searchable<T> list, final T value )
	{
		return firstNotBelow( list, value ) - 1;
	}

	/** The last index whose element is below or equal to value, or -1. */
	public static <T> int searchLessThanOrEqual( final Searchable<T> list, final T value )
	{
		return firstAbove( list, value ) - 1;
	}

	/** The first index whose element is above or equal to value, or -1. */
	public static <T> int searchGreaterThanOrEqual( final Searchable<T> list, final T value )
	{
		final int index = firstNotBelow( list, value );
		return index < list.size() ? index : -1;
	}

	/** The first index whose element is above value, or -1. */
	public static <T> int searchGreaterThan( final Searchable<T> list, final T value )
	{
		final int index = firstAbove( list, value );
		return index < list.size() ? index : -1;
	}

	private static <T> int firstNotBelow( final Searchable<T> list, final T value )
	{
		int low = 0;
		int high = list.size();
		while( low < high )
		{
			final int mid = ( low + high ) >>> 1;
			if( list.compareAt( mid, value ) == Comparison.LessThan )
				low = mid + 1;
			else
				high = mid;
		}
		return low;
	}

	private static <T> int firstAbove( final Searchable<T> list, final T value )
	{
		int low = 0;
		int high = list.size();
		while( low < high )
		{
			final int mid = ( low + high ) >>> 1;
			if( list.compareAt( mid, value ) != Comparison.GreaterThan )
				low = mid + 1;
			else
				high = mid;
		}
		return low;
	}
}
