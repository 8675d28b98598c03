package com.dornelix.general.core.iapi.collection;

import java.util.ArrayList;
import java.util.Collection;

public class SubxArrayList<T> extends ArrayList<T> implements SubxList<T>
{
	public SubxArrayList()
	{
	}

	public SubxArrayList( final Collection<? extends T> values )
	{
		super( values );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public SubxArrayList<T> clone()
	{
		return (SubxArrayList<T>) super.clone();
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public SubxArrayList<T> deepClone()
	{
		// The list's own copy, not clone(): a subclass may make clone deep through this method.
		final SubxArrayList<T> clone = (SubxArrayList<T>) super.clone();
		clone.replaceAll( CollectionUtilities::cloneValue );
		return clone;
	}
}
