package com.dornelix.general.core.iapi.collection;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration over an Iterator, for APIs such as TreeNode.children.
 */
public class IteratorEnumeration<T> implements Enumeration<T>
{
	private final Iterator<? extends T> iterator;

	public IteratorEnumeration( final Iterator<? extends T> iterator )
	{
		this.iterator = iterator;
	}

	@Override
	public boolean hasMoreElements()
	{
		return iterator.hasNext();
	}

	@Override
	public T nextElement()
	{
		return iterator.next();
	}
}
