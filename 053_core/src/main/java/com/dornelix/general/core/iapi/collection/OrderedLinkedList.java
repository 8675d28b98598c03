package com.dornelix.general.core.iapi.collection;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A linked list kept in ascending order: add puts each element after the elements that are less
 * or equal to it.
 */
public class OrderedLinkedList<T extends Comparable<? super T>> extends LinkedList<T>
{
	@Override
	public boolean add( final T element )
	{
		final ListIterator<T> it = listIterator();
		while( it.hasNext() )
		{
			if( it.next().compareTo( element ) > 0 )
			{
				it.previous();
				break;
			}
		}
		it.add( element );
		return true;
	}

	@Override
	public boolean addAll( final Collection<? extends T> elements )
	{
		for( final T element : elements )
			add( element );
		return !elements.isEmpty();
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public OrderedLinkedList<T> clone()
	{
		return (OrderedLinkedList<T>) super.clone();
	}
}
