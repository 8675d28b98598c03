package com.dornelix.general.core.iapi.collection;

/**
 * The least a collection needs to be written out and read back: its size, its elements and a way
 * to add one.
 */
public interface SimpleCollection<T> extends Iterable<T>
{
	public int size();

	public void add( T item );
}
