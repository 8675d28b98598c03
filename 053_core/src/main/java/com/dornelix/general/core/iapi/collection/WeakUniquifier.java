package com.dornelix.general.core.iapi.collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Hands out one shared instance for each group of equal objects, holding the instances weakly so
 * unused ones can go.
 */
public class WeakUniquifier<T>
{
	private final WeakHashMap<T, WeakReference<T>> map = new WeakHashMap<T, WeakReference<T>>();

	/**
	 * Returns the held instance equal to object, or holds and returns object itself.
	 */
	public synchronized T uniquify( final T object )
	{
		if( object == null )
			return null;
		final WeakReference<T> ref = map.get( object );
		final T held = ref == null ? null : ref.get();
		if( held != null )
			return held;
		map.put( object, new WeakReference<T>( object ) );
		return object;
	}

	/**
	 * The instances held now, as a new list.
	 */
	public synchronized List<T> getObjects()
	{
		return new ArrayList<T>( map.keySet() );
	}

	/**
	 * Holds each of the objects, as uniquify does.
	 */
	public synchronized void setObjects( final Collection<? extends T> objects )
	{
		if( objects != null )
			for( final T object : objects )
				uniquify( object );
	}
}
