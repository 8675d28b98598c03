/*
 * Stores ints in an array that doubles when full; size counts the used prefix, and get, removeLast
 * and toArray see only that prefix.
 */
package com.dornelix.general.core.iapi.collection;

import java.util.Arrays;

/**
 * A growable list of ints without boxing.
 */
public class IntList
{
	private int[] values;
	private int size;

	public IntList()
	{
		this( 16 );
	}

	public IntList( final int capacity )
	{
		// At least one slot, since add grows by doubling and a zero-length array would never grow.
		values = new int[Math.max( capacity, 1 )];
	}

	public void add( final int value )
	{
		if( size == values.length )
			values = Arrays.copyOf( values, size * 2 );
		values[size++] = value;
	}

	public int get( final int index )
	{
		if( index < 0 || index >= size )
			throw new IndexOutOfBoundsException( "Index: " + index + ", size: " + size );
		return values[index];
	}

	/**
	 * Removes and returns the last value.
	 */
	public int removeLast()
	{
		// On an empty list get throws for index -1 before size changes.
		final int value = get( size - 1 );
		size--;
		return value;
	}

	public int size()
	{
		return size;
	}

	public void clear()
	{
		size = 0;
	}

	public int[] toArray()
	{
		return Arrays.copyOf( values, size );
	}
}
