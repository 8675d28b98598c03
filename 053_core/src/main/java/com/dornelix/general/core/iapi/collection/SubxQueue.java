package com.dornelix.general.core.iapi.collection;

import java.util.ArrayDeque;
import java.util.NoSuchElementException;

/**
 * A queue of objects taken out one at a time.
 */
public interface SubxQueue<T>
{
	public void enqueue( T element );

	/**
	 * Takes out the next element; throws NoSuchElementException when there is none.
	 */
	public T dequeue();

	public boolean hasMoreElements();

	/**
	 * First in, first out.
	 */
	public static class FIFOQueue<T> implements SubxQueue<T>
	{
		private final ArrayDeque<Object> elements = new ArrayDeque<Object>();
		private static final Object cNull = new Object();

		@Override
		public void enqueue( final T element )
		{
			elements.addLast( element == null ? cNull : element );
		}

		@Override
		@SuppressWarnings( "unchecked" )
		public T dequeue()
		{
			final Object element = elements.pollFirst();
			if( element == null )
				throw new NoSuchElementException();
			return element == cNull ? null : (T) element;
		}

		@Override
		public boolean hasMoreElements()
		{
			return !elements.isEmpty();
		}
	}
}
