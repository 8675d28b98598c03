package com.dornelix.general.core.iapi.collection;

import com.dornelix.general.core.api.collection.SubxIterator;

import java.util.Iterator;

/**
 * A SubxIterator that hands itself to a for-each loop, so it can be walked once.
 */
public abstract class AbstractSubxIterator<T> implements SubxIterator<T>
{
	@Override
	public Iterator<T> iterator()
	{
		return this;
	}
}
