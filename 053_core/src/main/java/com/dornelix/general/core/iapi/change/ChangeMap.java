/*
 * Wraps a Map and sends put, remove and clear through posted changes whose undo restores the prior
 * mapping, while reads go straight to the wrapped map. entrySet is a live view: an entry's
 * setValue goes through put, and iterator removal is made directly and then recorded. Copies
 * always use a HashMap, whatever map was wrapped.
 */
package com.dornelix.general.core.iapi.change;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.iapi.collection.SubxMap;

/**
 * A map whose changes are posted as {@link Change}s, so that undo restores it.
 */
public class ChangeMap<K, V> extends AbstractMap<K,V> implements SubxMap<K,V>
{
	public static <K, V> ChangeMap<K,V> create()
	{
		return new ChangeMap<K,V>( new HashMap<K,V>() );
	}

	public static <K, V> ChangeMap<K,V> create( final int capacity )
	{
		return new ChangeMap<K,V>( new HashMap<K,V>( capacity ) );
	}

	/**
	 * @return a change map working on the given map itself
	 */
	public static <K, V> ChangeMap<K,V> wrap( final Map<K,V> map )
	{
		return new ChangeMap<K,V>( map );
	}

	public static <K, V> ChangeMap<K,V> createCopy( final Map<? extends K, ? extends V> map )
	{
		return new ChangeMap<K,V>( new HashMap<K,V>( map ) );
	}

	private final Map<K,V> map;

	protected ChangeMap( final Map<K,V> map )
	{
		this.map = map;
	}

	@Override
	public V get( final Object key )
	{
		return map.get( key );
	}

	@Override
	public boolean containsKey( final Object key )
	{
		return map.containsKey( key );
	}

	@Override
	public int size()
	{
		return map.size();
	}

	@Override
	public V put( final K key, final V value )
	{
		// Presence is captured apart from the old value because null can be a value. For an absent
		// key, had is false and undo removes the key, while a key mapped to null has had true and
		// undo puts null back.
		final boolean had = map.containsKey( key );
		final V old = map.get( key );
		Change.post( () -> map.put( key, value ), () -> restore( key, had, old ) );
		return old;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public V remove( final Object key )
	{
		// An absent key posts nothing and returns null, as Map.remove does.
		if (!map.containsKey( key ))
			return null;
		final V old = map.get( key );
		Change.post( () -> map.remove( key ), () -> map.put( (K) key, old ) );
		return old;
	}

	private void restore( final K key, final boolean had, final V old )
	{
		if (had)
			map.put( key, old );
		else
			map.remove( key );
	}

	@Override
	public void clear()
	{
		if (map.isEmpty())
			return;
		// The snapshot is taken before clearing so that undo can putAll it back; an empty map
		// posts nothing.
		final Map<K,V> old = new HashMap<K,V>( map );
		Change.post( () -> map.clear(), () -> map.putAll( old ) );
	}

	@Override
	public Set<Map.Entry<K,V>> entrySet()
	{
		return new AbstractSet<Map.Entry<K,V>>()
		{
			@Override
			public int size()
			{
				return map.size();
			}

			@Override
			public Iterator<Map.Entry<K,V>> iterator()
			{
				final Iterator<Map.Entry<K,V>> i = map.entrySet().iterator();
				return new Iterator<Map.Entry<K,V>>()
				{
					private Map.Entry<K,V> last;

					public boolean hasNext()
					{
						return i.hasNext();
					}

					public Map.Entry<K,V> next()
					{
						final Map.Entry<K,V> entry = i.next();
						last = entry;
						return new SimpleEntry<K,V>( entry )
						{
							private static final long serialVersionUID = 1L;

							@Override
							public V setValue( final V value )
							{
								// super.setValue updates only this detached copy of the entry,
								// while put posts the real change and returns the previous value.
								super.setValue( value );
								return put( getKey(), value );
							}
						};
					}

					public void remove()
					{
						// Key and value are read before i.remove, and the removal is recorded with
						// postDone because the iterator has already made it.
						final K key = last.getKey();
						final V value = last.getValue();
						i.remove();
						ChangeSupport.postDone( () -> map.remove( key ), () -> map.put( key, value ) );
					}
				};
			}
		};
	}

	@Override
	public ChangeMap<K,V> clone()
	{
		return createCopy( map );
	}

	/**
	 * @return a new change map holding clones of the values
	 */
	public ChangeMap<K,V> deepClone()
	{
		final ChangeMap<K,V> clone = create( map.size() );
		for (Map.Entry<K,V> entry : map.entrySet())
			clone.map.put( entry.getKey(), ChangeSupport.deepCopy( entry.getValue() ) );
		return clone;
	}
}
