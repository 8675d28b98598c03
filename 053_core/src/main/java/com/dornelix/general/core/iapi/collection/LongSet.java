/*
 * Boxes each long into a Long kept in a HashSet; add and remove report whether the set changed.
 */
package com.dornelix.general.core.iapi.collection;

import java.util.HashSet;

/**
 * A set of longs.
 */
public class LongSet
{
	private final HashSet<Long> set = new HashSet<Long>();

	public boolean add( final long value )
	{
		return set.add( Long.valueOf( value ) );
	}

	public boolean contains( final long value )
	{
		return set.contains( Long.valueOf( value ) );
	}

	public boolean remove( final long value )
	{
		return set.remove( Long.valueOf( value ) );
	}
}
