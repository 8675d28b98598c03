package com.dornelix.general.core.iapi.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Keeps one instance of each group of equal objects, strongly, in the order first seen. Its
 * iterator walks by position, so objects added while walking are reached too.
 */
public class XUniquifier<T>
{
	public static final Factory cFactory = new Factory();

	public static class Factory
	{
		public <T> XUniquifier<T> create()
		{
			return new XUniquifier<T>();
		}
	}

	private final HashMap<T, T> map = new HashMap<T, T>();
	private final List<T> order = new ArrayList<T>();

	/**
	 * Returns the kept instance equal to object, or keeps and returns object itself.
	 */
	public T uniquify( final T object )
	{
		final T held = map.get( object );
		if( held != null )
			return held;
		map.put( object, object );
		order.add( object );
		return object;
	}

	public int size()
	{
		return order.size();
	}

	public SubxRewindableIterator<T> iterator()
	{
		return new SubxRewindableIterator<T>()
		{
			private int index;

			@Override
			public boolean hasNext()
			{
				return index < order.size();
			}

			@Override
			public T next()
			{
				if( !hasNext() )
					throw new NoSuchElementException();
				return order.get( index++ );
			}

			@Override
			public void rewind()
			{
				index = 0;
			}

			@Override
			public int size()
			{
				return order.size();
			}

			@Override
			public java.util.Iterator<T> iterator()
			{
				return this;
			}
		};
	}
}
