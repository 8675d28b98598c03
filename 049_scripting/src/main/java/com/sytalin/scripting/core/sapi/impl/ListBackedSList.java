package com.sytalin.scripting.core.sapi.impl;

import java.util.List;

/**
 * A script list over a fixed java.util.List, such as the results of a create or a lookup.
 */
public class ListBackedSList<T> extends AbstractSList<T>
{
	private final List<T> list;

	public ListBackedSList( final List<T> list )
	{
		this.list = list;
	}

	public T get( final int index )
	{
		return list.get( index );
	}

	public int size()
	{
		return list.size();
	}
}
