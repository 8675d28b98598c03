package com.dornelix.general.core.iapi;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A registry of the objects that plugin.xml files contribute to the extension point
 * <code>getNamespace() + "." + getExtensionPoint()</code>. Each element named getElementName()
 * gives one entry: an instance of its "class" attribute, configured with the element's settings
 * when it is an {@link IConfigurable}, and registered under its id attribute. The extensions are
 * read on first use, or when a subclass calls initializeExtensions() itself.
 */
public abstract class AbstractExtensionRegistry<T> implements XExtensionRegistry<T>
{
	private static final String sLoggerName = "com.dornelix.general.core.AbstractExtensionRegistry";

	private final Map<String,T> entries = new LinkedHashMap<String,T>();
	/**
	 * Entries read from elements without an id: listed, but not found by id.
	 */
	private final List<T> anonymous = new ArrayList<T>();
	private boolean initialized;

	protected abstract String getNamespace();

	protected abstract String getExtensionPoint();

	protected abstract String getElementName();

	protected String getIdAttribute()
	{
		return "id";
	}

	/**
	 * Whether the element with this id is loaded; subclasses switch off entries here.
	 */
	protected boolean isElementEnabled( final String id )
	{
		return true;
	}

	/**
	 * Reads every element of the extension point. An element that fails is reported and skipped.
	 */
	protected synchronized void initializeExtensions()
	{
		initialized = true;
		for( final Extension extension : Extension.getExtensions( getNamespace(), getExtensionPoint() ) )
		{
			for( final Element element : extension.getElements() )
			{
				final String id = element.getAttribute( getIdAttribute() );
				if( !isElementEnabled( id ) )
					continue;
				try
				{
					final T entry = createExtensionElement( element );
					if( entry == null )
						continue;
					initializeExtensionElement( element, entry );
					if( id != null )
						register( id, entry );
					else
						anonymous.add( entry );
				}
				catch( final Exception e )
				{
					SoftException.raise( sLoggerName, "Could not instantiate extension: {0} due to {1}", id, e.getMessage(), e );
				}
			}
		}
	}

	/**
	 * Makes the entry for an element, or null to skip it. By default elements named
	 * getElementName() give an instance of their "class" attribute.
	 */
	@SuppressWarnings( "unchecked" )
	protected T createExtensionElement( final Element element ) throws Exception
	{
		if( !element.getName().equals( getElementName() ) )
			return null;
		return (T) element.createExecutableExtension( "class" );
	}

	/**
	 * Configures an {@link IConfigurable} entry with the element's settings.
	 */
	protected void initializeExtensionElement( final Element element, final T entry )
	{
		if( entry instanceof IConfigurable )
		{
			final Map<String,Object> setup = new LinkedHashMap<String,Object>();
			populateSetupMap( element, setup );
			( (IConfigurable) entry ).configure( setup );
		}
	}

	/**
	 * Fills the settings passed to configure: see {@link ExtensionPointUtilities#getSetupMap(Element)}.
	 */
	protected void populateSetupMap( final Element element, final Map<String,Object> setupMap )
	{
		setupMap.putAll( ExtensionPointUtilities.getSetupMap( element ) );
	}

	protected <C> Class<C> lookupClass( final Element element, final String attribute )
	{
		return ExtensionPointUtilities.lookupClass( element, attribute );
	}

	/**
	 * Adds or replaces the entry under the id; a {@link XExtensionRegistry.RegisteredNameHolder}
	 * learns the id.
	 */
	public synchronized void register( final String id, final T entry )
	{
		if( entry instanceof RegisteredNameHolder )
			( (RegisteredNameHolder) entry ).setRegisteredName( id );
		entries.put( id, entry );
	}

	public synchronized T unregister( final String id )
	{
		return entries.remove( id );
	}

	public synchronized T find( final String id )
	{
		return getIdMap().get( id );
	}

	/**
	 * Every entry in the order read, those without an id last.
	 */
	public synchronized Collection<T> getAllEntries()
	{
		final List<T> all = new ArrayList<T>( getIdMap().values() );
		all.addAll( anonymous );
		return all;
	}

	public synchronized Set<String> getAllIds()
	{
		return new LinkedHashSet<String>( getIdMap().keySet() );
	}

	/**
	 * The entries by id, read first if need be.
	 */
	protected synchronized Map<String,T> getIdMap()
	{
		if( !initialized )
		{
			initialized = true;
			initializeExtensions();
		}
		return entries;
	}
}
