package com.dornelix.general.core.iapi.collection;

import com.dornelix.general.core.api.Comparison;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts in place. Lists and arrays use the JDK's stable sort; a Sortable is ordered through its
 * own compare and swap.
 */
public final class QuickSort
{
	private QuickSort()
	{
	}

	/**
	 * Sorts by natural order; the elements must be Comparable with each other.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <T> void sort( final List<T> list )
	{
		list.sort( (Comparator) Comparator.naturalOrder() );
	}

	public static <T> void sort( final List<T> list, final Comparator<? super T> comparator )
	{
		list.sort( comparator );
	}

	public static <T> void sort( final T[] array, final Comparator<? super T> comparator )
	{
		Arrays.sort( array, comparator );
	}

	public static void sort( final Object[] array )
	{
		Arrays.sort( array );
	}

	public static void sort( final Sortable sortable )
	{
		sort( sortable, 0, sortable.size() - 1 );
	}

	/**
	 * Three-way quicksort on [low, high], so runs of equal elements cost no extra passes. The
	 * element at lt always equals the pivot: [low, lt) sorts below it, [lt, i) equals it and
	 * (gt, high] sorts above it. The smaller side recurses, the larger one loops.
	 */
	private static void sort( final Sortable s, int low, int high )
	{
		while( low < high )
		{
			s.swap( low, ( low + high ) >>> 1 );
			int lt = low;
			int i = low + 1;
			int gt = high;
			while( i <= gt )
			{
				final Comparison c = s.compare( i, lt );
				if( c == Comparison.LessThan )
					s.swap( lt++, i++ );
				else if( c == Comparison.GreaterThan )
					s.swap( i, gt-- );
				else
					i++;
			}
			if( lt - low < high - gt )
			{
				sort( s, low, lt - 1 );
				low = gt + 1;
			}
			else
			{
				sort( s, gt + 1, high );
				high = lt - 1;
			}
		}
	}
}
