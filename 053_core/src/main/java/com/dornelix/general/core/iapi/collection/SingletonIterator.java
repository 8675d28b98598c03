package com.dornelix.general.core.iapi.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Returns its one element once; a null element gives nothing (as for a node with no parent).
 */
public class SingletonIterator<T> implements Iterator<T>
{
	private final T element;
	private boolean done;

	public SingletonIterator( final T element )
	{
		this.element = element;
		this.done = element == null;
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
