package com.dornelix.general.core.iapi.collection;

import com.dornelix.general.core.api.Comparison;

/**
 * A sorted sequence that BinarySearch can probe by index.
 */
public interface Searchable<T>
{
	public int size();

	/**
	 * Compares the element at index with value: LessThan when the element sorts before value.
	 */
	public Comparison compareAt( int index, T value );
}
