package com.dornelix.general.core.iapi.collection;

import com.dornelix.general.core.api.collection.SubxIterator;

/**
 * An iterator that can start over and knows how many elements it walks.
 */
public interface SubxRewindableIterator<T> extends SubxIterator<T>
{
	public void rewind();

	public int size();
}
