package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.factory.IFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a part's class mapping: a properties resource whose keys are element names old files
 * wrote for objects and whose values name the classes now reading them. Subclasses turn each
 * mapping into a factory, which is registered in the XMLableRegistry for reading only. Loaders
 * are registered under XMLableRegistry.cLoaderExtensionPoint and run when a name is first missed.
 */
public abstract class AbstractOpaqueObjectLoader
{
	public abstract void load();

	/**
	 * Called with the mapping properties of the resource.
	 */
	protected abstract void addMappings( Properties properties );

	/**
	 * Reads the resource from the subclass's class loader and adds its mappings; a missing
	 * resource adds none.
	 */
	protected void loadXMLClassMapping( final String resource )
	{
		final Properties properties = new Properties();
		try( InputStream input = getClass().getClassLoader().getResourceAsStream( resource ) )
		{
			if( input != null )
				properties.load( input );
		}
		catch( final IOException e )
		{
			throw new XMLException( "Cannot read " + resource, e );
		}
		addMappings( properties );
	}

	protected void registerFactory( final String tag, final IFactory<?> factory )
	{
		XMLableRegistry.instance().register( tag, factory );
	}

	/**
	 * Makes instances of the class mapped to a tag through its no-argument constructor, which may
	 * be private.
	 */
	public static class GenericFactory<T> extends com.dornelix.general.core.iapi.factory.GenericFactory<T>
	{
		public GenericFactory( final Class<? extends T> type, final String tag )
		{
			super( tag, type );
		}
	}
}
