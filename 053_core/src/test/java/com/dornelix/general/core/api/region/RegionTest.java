/*
 * Tests XRange arithmetic on two-dimensional ranges with inclusive corners, iteration in a chosen
 * dimension order, and encoding of coordinates and ranges as linear indices.
 */
package com.dornelix.general.core.api.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class RegionTest
{
	/**
	 * Builds an immutable range from its minimum and maximum corners, each given as row then
	 * column.
	 */
	private static XRange range( final int inMinRow, final int inMinCol, final int inMaxRow, final int inMaxCol )
	{
		return XRange.cFactory.createImmutable( XCoordinate.cFactory.createImmutableWithValues( new int[] { inMinRow, inMinCol } ),
				XCoordinate.cFactory.createImmutableWithValues( new int[] { inMaxRow, inMaxCol } ) );
	}

	@Test
	public void unionAndIntersection()
	{
		XRange a = range( 0, 0, 3, 3 ), b = range( 2, 1, 5, 6 );
		assertEquals( range( 0, 0, 5, 6 ), a.unionRange( b ) );
		// Corners are inclusive: the overlap spans rows 2 to 3 and columns 1 to 3, so 2 by 3 is 6
		// cells.
		assertEquals( range( 2, 1, 3, 3 ), a.intersectionRange( b ) );
		assertNull( a.intersectionRange( range( 4, 4, 5, 5 ) ) );
		assertEquals( 6, a.intersectionRange( b ).getVolume() );
	}

	@Test
	public void subtractLeavesTheRest()
	{
		XRange a = range( 0, 0, 3, 3 ), b = range( 1, 1, 2, 2 );
		List<XRange> rest = a.subtract( b );
		long volume = 0;
		for( XRange r : rest )
		{
			volume += r.getVolume();
			assertTrue( !r.overlaps( b ) && a.contains( r ) );
		}
		// The 4 by 4 range minus its 2 by 2 middle leaves 16 - 4 = 12 cells, spread over ranges
		// that all miss b.
		assertEquals( 12, volume );
	}

	@Test
	public void iterationFollowsTheOrder()
	{
		XIndexMap order = XIndexMap.cFactory.create( 2 );
		order.setIdentity();
		// With this order the second coordinate varies fastest, as the expected string shows.
		order.moveDimensionValueDown( 1 );
		StringBuilder cells = new StringBuilder();
		for( XCoordinate c : range( 0, 0, 1, 1 ).iterator( order ) )
			cells.append( c );
		assertEquals( "[0, 0][0, 1][1, 0][1, 1]", cells.toString() );
		XCoordinate size = XCoordinate.cFactory.createImmutableWithValues( new int[] { 4, 5 } );
		// In a 4 by 5 space, (1, 2) is 1 * 5 + 2 = 7.
		assertEquals( 7, XCoordinate.cFactory.createImmutableWithValues( new int[] { 1, 2 } ).linearizedIndexIn( size ) );
		// A range encoded against a size decodes back to the same range against that size.
		assertEquals( range( 1, 2, 3, 4 ), XRange.cFactory.decodeImmutable( range( 1, 2, 3, 4 ).encode( size ), size ) );
	}
}
