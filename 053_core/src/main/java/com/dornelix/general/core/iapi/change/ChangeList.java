/*
 * Wraps a List and sends set, add, remove and clear through posted changes whose undo lambdas put
 * the old state back, while reads go straight to the wrapped list. Edits inherited from
 * AbstractList, including iterator removal, funnel into these overrides. modCount is bumped before
 * each structural step so that those iterators still detect concurrent modification.
 */
package com.dornelix.general.core.iapi.change;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.iapi.collection.SubxList;

/**
 * A list whose changes are posted as {@link Change}s, so that undo restores it.
 */
public class ChangeList<T> extends AbstractList<T> implements SubxList<T>, RandomAccess
{
	public static <T> ChangeList<T> create()
	{
		return new ChangeList<T>();
	}

	public static <T> ChangeList<T> create( final int capacity )
	{
		return new ChangeList<T>( new ArrayList<T>( capacity ) );
	}

	/**
	 * @return a change list working on the given list itself
	 */
	public static <T> ChangeList<T> create( final List<T> list )
	{
		return new ChangeList<T>( list );
	}

	public static <T> ChangeList<T> createCopy( final Collection<? extends T> values )
	{
		return new ChangeList<T>( new ArrayList<T>( values ) );
	}

	private List<T> list;

	public ChangeList()
	{
		this( new ArrayList<T>() );
	}

	protected ChangeList( final List<T> list )
	{
		this.list = list;
	}

	@Override
	public T get( final int index )
	{
		return list.get( index );
	}

	@Override
	public int size()
	{
		return list.size();
	}

	@Override
	public int indexOf( final Object o )
	{
		return list.indexOf( o );
	}

	@Override
	public boolean contains( final Object o )
	{
		return list.contains( o );
	}

	@Override
	public T set( final int index, final T element )
	{
		final T old = list.get( index );
		// old is read before posting so that undo restores the element that was there, and the
		// same value is returned as List.set requires.
		Change.post( () -> list.set( index, element ), () -> list.set( index, old ) );
		return old;
	}

	@Override
	public void add( final int index, final T element )
	{
		// Bounds are checked before anything is posted, so a bad index leaves no recorded step;
		// with size 3, index 3 appends and index 4 throws.
		if (index < 0 || index > list.size())
			throw new IndexOutOfBoundsException( "Index: " + index + ", Size: " + list.size() );
		modCount++;
		Change.post( () -> list.add( index, element ), () -> list.remove( index ) );
	}

	@Override
	public T remove( final int index )
	{
		// get also checks the index and throws before any step is posted; undo reinserts old at
		// the same index.
		final T old = list.get( index );
		modCount++;
		Change.post( () -> list.remove( index ), () -> list.add( index, old ) );
		return old;
	}

	@Override
	public void clear()
	{
		if (list.isEmpty())
			return;
		final List<T> old = new ArrayList<T>( list );
		modCount++;
		Change.post( () -> list.clear(), () -> list.addAll( old ) );
	}

	/**
	 * @return a new change list holding the same elements
	 */
	@Override
	public ChangeList<T> clone()
	{
		return createCopy( list );
	}

	/**
	 * @return a new change list holding clones of the elements
	 */
	public ChangeList<T> deepClone()
	{
		// Elements go straight into the inner list, so building the clone posts no changes.
		final ChangeList<T> clone = create( list.size() );
		for (T value : list)
			clone.list.add( ChangeSupport.deepCopy( value ) );
		return clone;
	}
}
