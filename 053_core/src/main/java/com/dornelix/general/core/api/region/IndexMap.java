/*
 * Maps each slot of a fixed-size array to an int value, every slot starting at Integer.MIN_VALUE
 * until set. mapFrom finds the first slot holding a value by linear search and returns
 * Integer.MIN_VALUE when none does. The reordering methods move values between slots without
 * changing the size.
 */
package com.dornelix.general.core.api.region;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The index map: the values of the slots in an array.
 */
final class IndexMap implements XIndexMap
{
	private int[] map;

	IndexMap( final int inSize )
	{
		map = new int[inSize];
		Arrays.fill( map, Integer.MIN_VALUE );
	}

	@Override
	public int getSize()
	{
		return map.length;
	}

	@Override
	public int mapTo( final int inSlot )
	{
		return map[inSlot];
	}

	@Override
	public int mapFrom( final int inValue )
	{
		for( int i = 0; i < map.length; i++ )
			if( map[i] == inValue ) return i;
		return Integer.MIN_VALUE;
	}

	@Override
	public void mapIndex( final int inSlot, final int inValue )
	{
		map[inSlot] = inValue;
	}

	@Override
	public void offsetIndex( final int inSlot, final int inOffset )
	{
		map[inSlot] += inOffset;
	}

	@Override
	public void setIdentity()
	{
		for( int i = 0; i < map.length; i++ )
			map[i] = i;
	}

	@Override
	public void moveDimensionValueDown( final int inValue )
	{
		int slot = mapFrom( inValue );
		if( slot < 0 ) return;
		// Shifts slots 0 to slot-1 up by one, overwriting the old slot, then puts the value first:
		// moving 1 in [2,0,1] gives [1,2,0].
		System.arraycopy( map, 0, map, 1, slot );
		map[0] = inValue;
	}

	@Override
	public void sort( final Comparator<Integer> inComparator )
	{
		Integer[] slots = new Integer[map.length];
		for( int i = 0; i < slots.length; i++ )
			slots[i] = i;
		// The comparator is given slot numbers rather than the values they hold; the values are
		// then laid out in the sorted slot order.
		Arrays.sort( slots, inComparator );
		int[] sorted = new int[map.length];
		for( int i = 0; i < slots.length; i++ )
			sorted[i] = map[slots[i]];
		map = sorted;
	}

	@Override
	public IndexMap clone()
	{
		try
		{
			IndexMap ret = (IndexMap) super.clone();
			ret.map = map.clone();
			return ret;
		}
		catch( CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public String toString()
	{
		return Arrays.toString( map );
	}
}
