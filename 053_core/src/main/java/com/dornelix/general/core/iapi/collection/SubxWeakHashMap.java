package com.dornelix.general.core.iapi.collection;

import java.util.WeakHashMap;

/**
 * A map with weakly held keys: an entry goes once nothing else holds its key.
 */
public class SubxWeakHashMap<K, V> extends WeakHashMap<K, V> implements SubxMap<K, V>
{
	@Override
	public SubxWeakHashMap<K, V> clone()
	{
		final SubxWeakHashMap<K, V> clone = new SubxWeakHashMap<K, V>();
		clone.putAll( this );
		return clone;
	}

	@Override
	public SubxWeakHashMap<K, V> deepClone()
	{
		final SubxWeakHashMap<K, V> clone = new SubxWeakHashMap<K, V>();
		forEach( ( k, v ) -> clone.put( k, CollectionUtilities.cloneValue( v ) ) );
		return clone;
	}
}
