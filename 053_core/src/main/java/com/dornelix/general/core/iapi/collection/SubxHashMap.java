/*
 * Copies itself as a HashMap; deepClone makes a shallow clone first, then swaps each value in that
 * copy for CollectionUtilities.cloneValue of it.
 */
package com.dornelix.general.core.iapi.collection;

import java.util.HashMap;

public class SubxHashMap<K, V> extends HashMap<K, V> implements SubxMap<K, V>
{
	@Override
	@SuppressWarnings( "unchecked" )
	public SubxHashMap<K, V> clone()
	{
		return (SubxHashMap<K, V>) super.clone();
	}

	@Override
	public SubxHashMap<K, V> deepClone()
	{
		final SubxHashMap<K, V> clone = clone();
		clone.replaceAll( ( k, v ) -> CollectionUtilities.cloneValue( v ) );
		return clone;
	}
}
