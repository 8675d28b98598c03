package com.dornelix.general.core.iapi.collection;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * A read-only view of a list in reverse order; it follows changes to the list.
 */
public class ReversedList<T> extends AbstractList<T> implements RandomAccess
{
	private final List<? extends T> list;

	public ReversedList( final List<? extends T> list )
	{
		this.list = list;
	}

	public static <T> List<T> create( final List<? extends T> list )
	{
		return new ReversedList<T>( list );
	}

	@Override
	public T get( final int index )
	{
		return list.get( list.size() - 1 - index );
	}

	@Override
	public int size()
	{
		return list.size();
	}
}
