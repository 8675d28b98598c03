package com.dornelix.general.core.iapi.collection;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A reusable iterator that walks a list by position, forwards or backwards. It reads the list
 * live, so the list should not shrink while it is walked.
 */
public class ListIterator<T> implements Iterator<T>
{
	private List<? extends T> list = Collections.emptyList();
	private boolean backwards;
	private int index;

	public ListIterator()
	{
	}

	public ListIterator( final List<? extends T> list, final boolean backwards )
	{
		reset( list, backwards );
	}

	/**
	 * Starts a new walk over list; a null list walks nothing.
	 */
	public void reset( final List<? extends T> list, final boolean backwards )
	{
		this.list = list == null ? Collections.<T>emptyList() : list;
		this.backwards = backwards;
		this.index = backwards ? this.list.size() - 1 : 0;
	}

	@Override
	public boolean hasNext()
	{
		return backwards ? index >= 0 : index < list.size();
	}

	@Override
	public T next()
	{
		if( !hasNext() )
			throw new NoSuchElementException();
		return backwards ? list.get( index-- ) : list.get( index++ );
	}
}
