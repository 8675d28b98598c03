/*
 * Checks the sort and search helpers through Ints, a small adapter that exposes an int array by
 * index. It then checks two integer-keyed hash tables after many removals, and a uniquifier whose
 * iterator must reach values added while it walks. Each test builds its own data, so no state
 * passes between them.
 */
package com.dornelix.general.core.iapi.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dornelix.general.core.api.Comparison;

import java.util.Random;

import org.junit.Test;

public class SortSearchTest
{
	/**
	 * Implements both interfaces over one array. compare and compareAt turn Integer.compare into a
	 * Comparison, and swap exchanges two slots in place, so sorting reorders a itself.
	 */
	private static class Ints implements Sortable, Searchable<Integer>
	{
		final int[] a;

		Ints( final int... a )
		{
			this.a = a;
		}

		@Override
		public int size()
		{
			return a.length;
		}

		@Override
		public Comparison compare( final int x, final int y )
		{
			return Comparison.fromInt( Integer.compare( a[x], a[y] ) );
		}

		@Override
		public void swap( final int x, final int y )
		{
			final int t = a[x];
			a[x] = a[y];
			a[y] = t;
		}

		@Override
		public Comparison compareAt( final int index, final Integer value )
		{
			return Comparison.fromInt( Integer.compare( a[index], value ) );
		}
	}

	@Test
	public void quickSortOrdersWithDuplicates()
	{
		final Random random = new Random( 7 );
		final int[] values = new int[500];
		for( int i = 0; i < values.length; i++ )
			values[i] = random.nextInt( 20 );
		// The clone keeps values unsorted for Arrays.sort, which gives the expected order. Seed 7
		// and a range of 20 give 500 values with many duplicates.
		final Ints ints = new Ints( values.clone() );
		QuickSort.sort( ints );
		java.util.Arrays.sort( values );
		assertArrayEquals( values, ints.a );
	}

	@Test
	public void searches()
	{
		// For 1, 3, 3, 5 the test expects search to give index 1, the first 3. With true, a
		// missing 4 gives 3, the slot before 5. Each bounded search gives the nearest index past
		// its bound, or -1 when no value lies on that side, as for greater than 5.
		final Ints keys = new Ints( 1, 3, 3, 5 );
		assertEquals( 1, BinarySearch.search( keys, 3 ) );
		assertEquals( -1, BinarySearch.search( keys, 4 ) );
		assertEquals( 3, BinarySearch.search( keys, 4, true ) );
		assertEquals( 2, BinarySearch.searchLessThan( keys, 5 ) );
		assertEquals( 2, BinarySearch.searchLessThanOrEqual( keys, 3 ) );
		assertEquals( -1, BinarySearch.searchLessThan( keys, 1 ) );
		assertEquals( 1, BinarySearch.searchGreaterThanOrEqual( keys, 2 ) );
		assertEquals( 3, BinarySearch.searchGreaterThan( keys, 3 ) );
		assertEquals( -1, BinarySearch.searchGreaterThan( keys, 5 ) );
	}

	@Test
	public void hashtablesSurviveRemovalsInProbeRuns()
	{
		final IntIntHashtable ints = new IntIntHashtable();
		final IntegerHashtable<String> objects = new IntegerHashtable<String>();
		for( int i = 0; i < 1000; i++ )
		{
			ints.put( i * 16, i );
			objects.put( i * 16, "v" + i );
		}
		// Removing every even i leaves 500 of the keys, which are multiples of 16. Every odd key
		// must still be found, while removed keys give -1 or null.
		for( int i = 0; i < 1000; i += 2 )
		{
			ints.remove( i * 16 );
			objects.remove( i * 16 );
		}
		assertEquals( 500, ints.size() );
		assertEquals( 500, objects.keys().length );
		for( int i = 0; i < 1000; i++ )
		{
			assertEquals( i % 2 == 0 ? -1 : i, ints.get( i * 16 ) );
			assertEquals( i % 2 == 0 ? null : "v" + i, objects.get( i * 16 ) );
		}
	}

	@Test
	public void uniquifierIteratorSeesAdditions()
	{
		final XUniquifier<String> states = XUniquifier.cFactory.create();
		final String a = new String( "a" );
		states.uniquify( a );
		final SubxRewindableIterator<String> it = states.iterator();
		final StringBuilder walked = new StringBuilder();
		while( it.hasNext() )
		{
			final String s = it.next();
			walked.append( s );
			if( s.length() < 3 )
				states.uniquify( s + "+" );
		}
		// Each string shorter than three characters adds itself plus "+", so the walk goes a, a+,
		// a++ and stops there. uniquify then gives back the first instance a, not the equal new
		// string.
		assertEquals( "aa+a++", walked.toString() );
		org.junit.Assert.assertSame( a, states.uniquify( new String( "a" ) ) );
		assertEquals( 3, it.size() );
	}
}
