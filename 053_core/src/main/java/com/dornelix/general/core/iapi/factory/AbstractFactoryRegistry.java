package com.dornelix.general.core.iapi.factory;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Factories by id, in the order registered. Subclasses register theirs in the constructor or in
 * prime(), which runs once before the first lookup.
 */
public abstract class AbstractFactoryRegistry<T> implements IFactoryRegistry<T>
{
	private final Map<String,IFactory<? extends T>> factories = new LinkedHashMap<String,IFactory<? extends T>>();
	private boolean primed;

	protected void prime()
	{
	}

	private synchronized Map<String,IFactory<? extends T>> getFactoryMap()
	{
		if( !primed )
		{
			primed = true;
			prime();
		}
		return factories;
	}

	/**
	 * Adds or replaces the factory under the id; a
	 * {@link XExtensionRegistry.RegisteredNameHolder} learns the id.
	 */
	public synchronized void register( final String id, final IFactory<? extends T> factory )
	{
		if( factory instanceof XExtensionRegistry.RegisteredNameHolder )
			( (XExtensionRegistry.RegisteredNameHolder) factory ).setRegisteredName( id );
		factories.put( id, factory );
	}

	public synchronized IFactory<? extends T> unregister( final String id )
	{
		return factories.remove( id );
	}

	/**
	 * Raw, so subclasses may narrow it to their own factory types.
	 */
	@SuppressWarnings( "rawtypes" )
	public IFactory getFactory( final String id )
	{
		return find( id );
	}

	/**
	 * The factory under the id, or null; unlike getFactory, never overridden.
	 */
	@SuppressWarnings( "unchecked" )
	public final synchronized IFactory<T> find( final String id )
	{
		return (IFactory<T>) getFactoryMap().get( id );
	}

	public synchronized IFactory<? extends T> getFactory( final Object created )
	{
		for( final IFactory<? extends T> factory : getFactoryMap().values() )
			if( factory.created( created ) )
				return factory;
		return null;
	}

	public synchronized String getFactoryId( final Object created )
	{
		for( final Map.Entry<String,IFactory<? extends T>> entry : getFactoryMap().entrySet() )
			if( entry.getValue().created( created ) )
				return entry.getKey();
		return null;
	}

	public synchronized List<IFactory<? extends T>> getFactories()
	{
		return new ArrayList<IFactory<? extends T>>( getFactoryMap().values() );
	}

	public synchronized Set<String> getFactoryIds()
	{
		return new LinkedHashSet<String>( getFactoryMap().keySet() );
	}

	public synchronized String[] getAllIds()
	{
		return getFactoryMap().keySet().toArray( new String[ 0 ] );
	}

	public String getRegistryName()
	{
		return getClass().getName();
	}
}
