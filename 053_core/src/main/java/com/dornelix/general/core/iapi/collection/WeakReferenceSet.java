/*
 * Keeps elements in a set backed by a WeakHashMap, and each call that reads or changes it is
 * synchronized on this object. Iteration copies the elements into a list under the lock, so a walk
 * sees them as they were then and holds them strongly while the iterator is reachable.
 */
package com.dornelix.general.core.iapi.collection;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set holding its elements weakly: an element goes once nothing else holds it. Iteration walks
 * a snapshot, so the set may change meanwhile.
 */
public class WeakReferenceSet<T> extends AbstractSet<T>
{
	private final Set<T> set = Collections.newSetFromMap( new WeakHashMap<T, Boolean>() );

	@Override
	public synchronized boolean add( final T element )
	{
		return set.add( element );
	}

	@Override
	public synchronized boolean remove( final Object element )
	{
		return set.remove( element );
	}

	@Override
	public synchronized boolean contains( final Object element )
	{
		return set.contains( element );
	}

	@Override
	public synchronized void clear()
	{
		set.clear();
	}

	@Override
	public synchronized int size()
	{
		return set.size();
	}

	@Override
	public Iterator<T> iterator()
	{
		final ArrayList<T> snapshot;
		synchronized( this )
		{
			snapshot = new ArrayList<T>( set );
		}
		final Iterator<T> it = snapshot.iterator();
		return new Iterator<T>()
		{
			private T current;

			@Override
			public boolean hasNext()
			{
				return it.hasNext();
			}

			@Override
			public T next()
			{
				current = it.next();
				return current;
			}

			@Override
			public void remove()
			{
				// Goes through the outer remove so the lock is taken; the snapshot being walked
				// stays as it is.
				WeakReferenceSet.this.remove( current );
			}
		};
	}
}
