package com.dornelix.general.core.iapi.factory;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryExtensionRegistry;
import com.dornelix.general.core.iapi.ExtensionPointUtilities;
import com.dornelix.general.core.iapi.SoftException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A factory registry filled from the extension point <code>getNamespace() + "." +
 * getExtensionPoint()</code>: each element named getElementName() ("factory" by default) names an
 * {@link IFactory} class in its "class" attribute; the factory is configured with the element's
 * settings when it is an {@link IConfigurable} and registered under the element's id. The
 * extensions are read before the first lookup.
 */
public abstract class AbstractFactoryExtensionRegistry<T> implements IFactoryExtensionRegistry<T>
{
	private static final String sLoggerName = "com.dornelix.general.core.AbstractExtensionRegistry";

	/**
	 * Holds the factories; priming it reads the extensions.
	 */
	private final AbstractFactoryRegistry<T> factories = new AbstractFactoryRegistry<T>()
	{
		@Override
		protected void prime()
		{
			initializeExtensions();
		}

		public Class<T> getProducedType()
		{
			return AbstractFactoryExtensionRegistry.this.getProducedType();
		}
	};

	protected abstract String getNamespace();

	protected abstract String getExtensionPoint();

	protected String getElementName()
	{
		return "factory";
	}

	protected String getIdAttribute()
	{
		return "id";
	}

	/**
	 * Reads every element of the extension point. An element that fails is reported and skipped.
	 */
	protected synchronized void initializeExtensions()
	{
		for( final Extension extension : Extension.getExtensions( getNamespace(), getExtensionPoint() ) )
		{
			for( final Element element : extension.getElements() )
			{
				final String id = element.getAttribute( getIdAttribute() );
				if( id == null || !element.getName().equals( getElementName() ) )
					continue;
				try
				{
					final IFactory<T> factory = createExtensionElement( element );
					initializeExtensionElement( element, factory );
					register( id, factory );
				}
				catch( final Exception e )
				{
					SoftException.raise( sLoggerName, "Could not instantiate extension: {0} due to {1}", id, e.getMessage(), e );
				}
			}
		}
	}

	@SuppressWarnings( "unchecked" )
	protected IFactory<T> createExtensionElement( final Element element ) throws Exception
	{
		return (IFactory<T>) element.createExecutableExtension( "class" );
	}

	/**
	 * Configures an {@link IConfigurable} factory with the element's settings.
	 */
	protected void initializeExtensionElement( final Element element, final IFactory<T> factory )
	{
		if( factory instanceof IConfigurable )
		{
			final Map<String,Object> setup = new LinkedHashMap<String,Object>();
			populateSetupMap( element, setup );
			( (IConfigurable) factory ).configure( setup );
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

	public void register( final String id, final IFactory<T> factory )
	{
		factories.register( id, factory );
	}

	@SuppressWarnings( "unchecked" )
	public IFactory<T> unregister( final String id )
	{
		return (IFactory<T>) factories.unregister( id );
	}

	/**
	 * The factory under the id, or null; unlike getFactory, never overridden.
	 */
	public final IFactory<T> find( final String id )
	{
		return factories.find( id );
	}

	/**
	 * Raw, so subclasses may narrow it to their own factory types.
	 */
	@SuppressWarnings( "rawtypes" )
	public IFactory getFactory( final String id )
	{
		return find( id );
	}

	public IFactory<? extends T> getFactory( final Object created )
	{
		return factories.getFactory( created );
	}

	public String getFactoryId( final Object created )
	{
		return factories.getFactoryId( created );
	}

	public List<IFactory<? extends T>> getFactories()
	{
		return factories.getFactories();
	}

	public Set<String> getFactoryIds()
	{
		return factories.getFactoryIds();
	}

	public String[] getAllIds()
	{
		return factories.getAllIds();
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public Collection<IFactory<T>> getAllEntries()
	{
		return (List) getFactories();
	}
}
