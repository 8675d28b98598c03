package com.dornelix.general.core.iapi.collection;

import com.dornelix.general.core.api.Comparison;

/**
 * A sequence that QuickSort can order in place through compare and swap.
 */
public interface Sortable
{
	public int size();

	public Comparison compare( int x, int y );

	public void swap( int x, int y );
}
