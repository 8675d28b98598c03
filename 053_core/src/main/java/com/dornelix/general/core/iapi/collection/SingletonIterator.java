package com.dornelix.general.core.iapi.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Returns its one element once; the element may be null.
 */
public class SingletonIterator<T> implements Iterator<T>
{
	private final T element;
	private boolean done;

	public SingletonIterator( final T element )
	{
		this.element = element;
	}

	@Override
	public boolean hasNext()
	{
		return !done;
	}

	@Override
	public T next()
	{
		if( done )
			throw new NoSuchElementException();
		done = true;
		return element;
	}
}
