package com.dornelix.general.core.iapi.collection;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A map holding both keys and values weakly: an entry goes once nothing else holds its key or
 * once nothing else holds its value. Null values are not kept.
 */
public class DoubleWeakHashMap<K, V> extends AbstractMap<K, V>
{
	private final WeakHashMap<K, WeakReference<V>> map = new WeakHashMap<K, WeakReference<V>>();

	@Override
	public V get( final Object key )
	{
		final WeakReference<V> ref = map.get( key );
		return ref == null ? null : ref.get();
	}

	@Override
	public boolean containsKey( final Object key )
	{
		return get( key ) != null;
	}

	@Override
	public V put( final K key, final V value )
	{
		final WeakReference<V> old = value == null ? map.remove( key ) : map.put( key, new WeakReference<V>( value ) );
		return old == null ? null : old.get();
	}

	@Override
	public V remove( final Object key )
	{
		final WeakReference<V> old = map.remove( key );
		return old == null ? null : old.get();
	}

	@Override
	public void clear()
	{
		map.clear();
	}

	@Override
	public int size()
	{
		return live().size();
	}

	/**
	 * A snapshot of the entries whose values are still held, after dropping the others.
	 */
	private List<Map.Entry<K, V>> live()
	{
		final List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>();
		for( final Iterator<Map.Entry<K, WeakReference<V>>> it = map.entrySet().iterator(); it.hasNext(); )
		{
			final Map.Entry<K, WeakReference<V>> e = it.next();
			final V value = e.getValue().get();
			if( value == null )
				it.remove();
			else
				entries.add( new SimpleEntry<K, V>( e.getKey(), value ) );
		}
		return entries;
	}

	/**
	 * A set over a snapshot; removing through its iterator removes from the map.
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet()
	{
		final List<Map.Entry<K, V>> entries = live();
		return new AbstractSet<Map.Entry<K, V>>()
		{
			@Override
			public Iterator<Map.Entry<K, V>> iterator()
			{
				final Iterator<Map.Entry<K, V>> it = entries.iterator();
				return new Iterator<Map.Entry<K, V>>()
				{
					private Map.Entry<K, V> current;

					@Override
					public boolean hasNext()
					{
						return it.hasNext();
					}

					@Override
					public Map.Entry<K, V> next()
					{
						current = it.next();
						return current;
					}

					@Override
					public void remove()
					{
						it.remove();
						map.remove( current.getKey() );
					}
				};
			}

			@Override
			public int size()
			{
				return entries.size();
			}
		};
	}
}
