/*
 * Tests CollectionUtilities helpers: filtering by type, converting with a converter that throws, a
 * modifiable singleton list, list diffs, folds, copying into an array and a sort order that
 * compares numbers as numbers.
 */
package com.dornelix.general.core.iapi.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class CollectionUtilitiesTest
{
	@Test
	public void restrictKeepsInstancesAndMaps()
	{
		final List<Object> values = Arrays.asList( "a", 1, "bc", 2.0 );
		// restrict keeps only the Strings "a" and "bc", typed as String so their lengths can be
		// mapped: 1 and 2.
		assertEquals( Arrays.asList( 1, 2 ), CollectionUtilities.restrict( values, String.class ).map( String::length ).collect( Collectors.toList() ) );
		assertEquals( 1L, CollectionUtilities.restrict( Stream.of( 1, "x" ), Integer.class ).count() );
		// For a single object restrict gives an Optional, which is empty when the type does not
		// match.
		assertEquals( "a", CollectionUtilities.restrict( (Object) "a", String.class ).get() );
		assertEquals( false, CollectionUtilities.restrict( (Object) 3, String.class ).isPresent() );
	}

	@Test
	public void convertToListPassesTheConvertersException()
	{
		try
		{
			// The converter's checked IOException comes out of convertToList as it was thrown,
			// with the failing item "x" as its message.
			CollectionUtilities.convertToList( Arrays.asList( "1", "x" ), new ThrowingConverter<String, Integer, IOException>()
			{
				@Override
				public Integer convert( final String value ) throws IOException
				{
					if( !value.matches( "\\d+" ) )
						throw new IOException( value );
					return Integer.valueOf( value );
				}
			} );
			fail();
		}
		catch( final IOException e )
		{
			assertEquals( "x", e.getMessage() );
		}
	}

	@Test
	public void singletonListIsModifiable()
	{
		// Unlike Collections.singletonList, this list accepts add.
		final List<String> list = CollectionUtilities.singletonList( "a" );
		list.add( "b" );
		assertEquals( 2, list.size() );
	}

	@Test
	public void calculateDeltasGivesRunsInOrder()
	{
		final List<String> cached = new ArrayList<String>( Arrays.asList( "a", "b", "c" ) );
		final List<Diff<String>> diffs = CollectionUtilities.calculateDeltas( cached, Arrays.asList( "a", "c", "d" ) );
		final StringBuilder s = new StringBuilder();
		for( final Diff<String> d : diffs )
			s.append( d.getType() ).append( d ).append( ' ' );
		// From [a, b, c] to [a, c, d]: a is kept, b deleted, c kept and d inserted, reported in
		// list order.
		assertEquals( "Equal[a] Delete[b] Equal[c] Insert[d] ", s.toString() );
	}

	@Test
	public void foldAndConvertFromList()
	{
		assertEquals( "a\nb", CollectionUtilities.fold( Arrays.asList( "a", "b" ), new Fold.Concatenator( "\n" ) ) );
		assertEquals( Boolean.TRUE, CollectionUtilities.fold( Arrays.asList( false, true ), new Fold.SimpleOr() ) );
		final String[] slots = { "x", "x", "x" };
		// The given array is filled from the start and returned; slots past the end of the list
		// keep their old value.
		assertSame( slots, CollectionUtilities.convertFromList( Arrays.asList( "a", "b" ), slots ) );
		assertArrayEquals( new String[] { "a", "b", "x" }, slots );
	}

	@Test
	public void alphaNumericOrderComparesNumbers()
	{
		final List<String> list = new ArrayList<String>( Arrays.asList( "item10", "Item2", "item1" ) );
		// With these arguments case is ignored and runs of digits compare as numbers, so item1
		// comes first, then Item2, then item10.
		list.sort( CollectionUtilities.alphaNumericComparator( true, s -> s ) );
		assertEquals( Arrays.asList( "item1", "Item2", "item10" ), list );
	}
}
