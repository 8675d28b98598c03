/*
 * Holds the values of anonymous properties for one holder in a map keyed by property object, in
 * the order they were first set. Writes go through set: persistent properties are routed through
 * ValueChange.post with put as the step that stores the value, and non-persistent ones are stored
 * directly. Cloning keeps only copyable entries, and getPersistentValues gives the entries that
 * PropertyStoreTag writes out.
 */
package com.dornelix.general.core.internal.property;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps property values in insertion order.
 */
public class AnonymousPropertyStore implements XAnonymousPropertyStore
{
	private Map<XAnonymousProperty<?>, Object> values = new LinkedHashMap<XAnonymousProperty<?>, Object>();

	public static XMLTag createTag( final String name )
	{
		return new PropertyStoreTag( name );
	}

	@SuppressWarnings( "unchecked" )
	public synchronized <V> V get( final XAnonymousProperty<V> property )
	{
		return (V) values.get( property );
	}

	/**
	 * A persistent property is part of its holder's document, so its new value is posted as a change
	 * that undo takes back; the others are set as they are.
	 */
	public synchronized <V> void set( final XAnonymousProperty<V> property, final V value )
	{
		if( property.isPersistent() )
			ValueChange.post( get( property ), value, newValue -> put( property, newValue ) );
		else
			put( property, value );
	}

	private synchronized <V> void put( final XAnonymousProperty<V> property, final V value )
	{
		// A null value removes the entry, so an unset property and one set to null look the same
		// to get, size and getKeys.
		if( value == null )
			values.remove( property );
		else
			values.put( property, value );
	}

	public synchronized Set<XAnonymousProperty<?>> getKeys()
	{
		// Copied into a new set so callers can iterate while the store changes; the copy keeps
		// insertion order.
		return Collections.unmodifiableSet( new LinkedHashSet<XAnonymousProperty<?>>( values.keySet() ) );
	}

	public synchronized boolean hasProperties()
	{
		return !values.isEmpty();
	}

	public synchronized int size()
	{
		return values.size();
	}

	public synchronized boolean containsArchivableProperties()
	{
		for( final XAnonymousProperty<?> property : values.keySet() )
		{
			if( property.isPersistent() )
				return true;
		}
		return false;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public void copyAllPropertiesFrom( final IHasProperties source )
	{
		// Goes through set, so persistent values copied in are posted as changes one by one; the
		// loop as a whole is not synchronized.
		for( final XAnonymousProperty property : source.getKeys() )
			set( property, source.get( property ) );
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public void copyAllPropertiesTo( final IHasAnonymousProperties target )
	{
		for( final XAnonymousProperty property : getKeys() )
			target.set( property, get( property ) );
	}

	public void addAllProperties( final XAnonymousPropertyStore store )
	{
		copyAllPropertiesFrom( store );
	}

	@Override
	public synchronized AnonymousPropertyStore clone()
	{
		try
		{
			final AnonymousPropertyStore clone = (AnonymousPropertyStore) super.clone();
			// super.clone shares the original's map, so the clone gets its own map before it is
			// filled.
			clone.values = new LinkedHashMap<XAnonymousProperty<?>, Object>();
			// Entries whose property is not copyable are left out of the clone; other values are
			// shared unless they are SubxPublicCloneable.
			for( final Map.Entry<XAnonymousProperty<?>, Object> entry : values.entrySet() )
			{
				// Values that can copy themselves are copied within the current clone pass.
				if( entry.getKey().isCopyable() )
					clone.values.put( entry.getKey(), entry.getValue() instanceof SubxPublicCloneable ? XCloneContext.cInstance.clone( entry.getValue() ) : entry.getValue() );
			}
			return clone;
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * The persistent entries, for writing.
	 */
	synchronized Map<XAnonymousProperty<?>, Object> getPersistentValues()
	{
		// A fresh map in store order, so the caller's writing cannot disturb this store.
		final Map<XAnonymousProperty<?>, Object> result = new LinkedHashMap<XAnonymousProperty<?>, Object>();
		for( final Map.Entry<XAnonymousProperty<?>, Object> entry : values.entrySet() )
		{
			if( entry.getKey().isPersistent() )
				result.put( entry.getKey(), entry.getValue() );
		}
		return result;
	}

	@Override
	public synchronized String toString()
	{
		return values.toString();
	}
}
