package com.dornelix.general.core.iapi.xml;

import com.dornelix.framework.Extension;
import com.dornelix.framework.Framework;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.numberformat.ext.NumberFormatExtensionRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names the types that opaque tags store: an object of a registered type is written as an element
 * named after its registration, and read back by that name. A name registered with only a factory
 * (old class mappings) is read but never written. An XMLable of a type no registration covers (a
 * perspective a model keeps, say) is written as an object of its class, named in a "class"
 * attribute, and read back as that class.
 */
public class XMLableRegistry
{
	/**
	 * The extension point of the class-mapping loaders: "loader" elements with a class extending
	 * AbstractOpaqueObjectLoader.
	 */
	public static final String cLoaderExtensionPoint = "com.dornelix.general.core.OpaqueObjectLoader";

	private static final XMLableRegistry sInstance = new XMLableRegistry();

	private final Map<String,Entry> entries = new LinkedHashMap<String,Entry>();
	private final Entry xmlable = new Entry( "com.dornelix.general.core.IXMLable", IXMLable.class, null, null );
	private boolean loadersRun;

	/**
	 * The number formats are built in: property values and cells hold them by their kind.
	 */
	private XMLableRegistry()
	{
		registerRegistry( "com.dornelix.general.core.INumberFormat", NumberFormatExtensionRegistry.instance() );
	}

	public static XMLableRegistry instance()
	{
		return sInstance;
	}

	public void register( final String name, final Class<?> type )
	{
		put( new Entry( name, type, null, null ) );
	}

	public void register( final String name, final Class<?> type, final IFactory<?> factory )
	{
		put( new Entry( name, type, factory, null ) );
	}

	public void registerRegistry( final String name, final IFactoryRegistry<?> registry )
	{
		put( new Entry( name, null, null, registry ) );
	}

	/**
	 * A name that is only read, as old files wrote it.
	 */
	void register( final String name, final IFactory<?> factory )
	{
		put( new Entry( name, null, factory, null ) );
	}

	public synchronized void unregister( final String name )
	{
		entries.remove( name );
	}

	/**
	 * The factory registered under the name, or null.
	 */
	public IFactory<?> getFactory( final String name )
	{
		final Entry entry = find( name );
		return entry == null ? null : entry.factory;
	}

	/**
	 * The tag that reads an element of the name, or null when the name is unknown.
	 */
	public XMLTag getTag( final String name, final boolean global )
	{
		final Entry entry = find( name );
		return entry == null ? null : entry.tag( global );
	}

	/**
	 * The tag that writes the object under its registered name, or null when no registration
	 * covers it.
	 */
	public XMLTag getTag( final Object object, final boolean global )
	{
		final List<Entry> all;
		synchronized( this )
		{
			all = new ArrayList<Entry>( entries.values() );
		}
		for( final Entry entry : all )
		{
			if( entry.type == object.getClass() )
				return entry.tag( global );
		}
		for( final Entry entry : all )
		{
			if( entry.type != null ? entry.type.isInstance( object ) : entry.registry != null && entry.registry.getFactoryId( object ) != null )
				return entry.tag( global );
		}
		return object instanceof IXMLable ? xmlable.tag( global ) : null;
	}

	private synchronized void put( final Entry entry )
	{
		entries.put( entry.name, entry );
	}

	private Entry find( final String name )
	{
		Entry entry;
		synchronized( this )
		{
			entry = entries.get( name );
		}
		if( entry == null && runLoaders() )
		{
			synchronized( this )
			{
				entry = entries.get( name );
			}
		}
		return entry == null && xmlable.name.equals( name ) ? xmlable : entry;
	}

	/**
	 * Runs the class-mapping loaders once, when a name is first missed after the framework has
	 * started. Returns whether they ran now.
	 */
	private boolean runLoaders()
	{
		synchronized( this )
		{
			if( loadersRun || !Framework.instance().isStarted() )
				return false;
			loadersRun = true;
		}
		for( final AbstractOpaqueObjectLoader loader : Extension.<AbstractOpaqueObjectLoader> getExtensionInstances( AbstractOpaqueObjectLoader.class, cLoaderExtensionPoint, "loader" ) )
			loader.load();
		return true;
	}

	private static class Entry
	{
		final String name;
		final Class<?> type;
		final IFactory<?> factory;
		final IFactoryRegistry<?> registry;
		private XMLTag localTag;
		private XMLTag globalTag;

		Entry( final String name, final Class<?> type, final IFactory<?> factory, final IFactoryRegistry<?> registry )
		{
			this.name = name;
			this.type = type;
			this.factory = factory;
			this.registry = registry;
		}

		synchronized XMLTag tag( final boolean global )
		{
			XMLTag tag = global ? globalTag : localTag;
			if( tag == null )
			{
				if( registry != null )
					tag = new XMLTag( name, new XMLObjectReader.RegistryObjectReader( registry, global ), new XMLObjectWriter.RegistryObjectWriter( registry, global ) );
				else if( factory != null )
					tag = new XMLTag( name, new XMLObjectReader.FactoryObjectReader( factory, global ), new XMLObjectWriter( global ) );
				else
					tag = new XMLTag( name, new XMLObjectReader.ClassObjectReader( type, global ), new XMLObjectWriter.ClassObjectWriter( type, global ) );
				if( global )
					globalTag = tag;
				else
					localTag = tag;
			}
			return tag;
		}
	}
}
