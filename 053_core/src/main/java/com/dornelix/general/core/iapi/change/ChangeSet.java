/*
 * Wraps a Set and sends add, remove and clear through posted changes whose undo lambdas reverse
 * them, while reads go straight to the wrapped set. Iterator removal is done directly and then
 * recorded as a step already made. Calls that would change nothing post nothing.
 */
package com.dornelix.general.core.iapi.change;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.dornelix.general.core.api.change.Change;

/**
 * A set whose changes are posted as {@link Change}s, so that undo restores it.
 */
public class ChangeSet<T> extends AbstractSet<T> implements Cloneable
{
	/**
	 * @return a change set working on the given set itself
	 */
	public static <T> ChangeSet<T> create( final Set<T> set )
	{
		return new ChangeSet<T>( set );
	}

	public static <T> ChangeSet<T> createHashChangeSet()
	{
		return new ChangeSet<T>();
	}

	private final Set<T> set;

	public ChangeSet()
	{
		this( new HashSet<T>() );
	}

	protected ChangeSet( final Set<T> set )
	{
		this.set = set;
	}

	@Override
	public int size()
	{
		return set.size();
	}

	@Override
	public boolean contains( final Object o )
	{
		return set.contains( o );
	}

	@Override
	public boolean add( final T value )
	{
		// A value already present posts nothing, so undo cannot remove an element that this call
		// did not add.
		if (set.contains( value ))
			return false;
		Change.post( () -> set.add( value ), () -> set.remove( value ) );
		return true;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public boolean remove( final Object value )
	{
		if (!set.contains( value ))
			return false;
		Change.post( () -> set.remove( value ), () -> set.add( (T) value ) );
		return true;
	}

	@Override
	public void clear()
	{
		if (set.isEmpty())
			return;
		// The snapshot is taken before the clear so that undo can refill the set; an empty set
		// posts nothing.
		final Set<T> old = new HashSet<T>( set );
		Change.post( () -> set.clear(), () -> set.addAll( old ) );
	}

	@Override
	public Iterator<T> iterator()
	{
		final Iterator<T> i = set.iterator();
		return new Iterator<T>()
		{
			private T last;

			public boolean hasNext()
			{
				return i.hasNext();
			}

			public T next()
			{
				return last = i.next();
			}

			public void remove()
			{
				final T value = last;
				// The element is removed through the underlying iterator first, which keeps
				// iteration valid, and is then recorded with postDone so that redo and undo replay
				// it.
				i.remove();
				ChangeSupport.postDone( () -> set.remove( value ), () -> set.add( value ) );
			}
		};
	}

	@Override
	public ChangeSet<T> clone()
	{
		return new ChangeSet<T>( new HashSet<T>( set ) );
	}
}
