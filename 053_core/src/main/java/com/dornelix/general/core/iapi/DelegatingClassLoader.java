package com.dornelix.general.core.iapi;

import java.net.URL;

/**
 * Loads classes and resources from the first of several class loaders that has them.
 */
public class DelegatingClassLoader extends ClassLoader
{
	private final ClassLoader[] loaders;

	public DelegatingClassLoader( final ClassLoader... loaders )
	{
		super( null );
		this.loaders = loaders;
	}

	@Override
	protected Class<?> findClass( final String name ) throws ClassNotFoundException
	{
		for( final ClassLoader loader : loaders )
		{
			try
			{
				return loader.loadClass( name );
			}
			catch( final ClassNotFoundException e )
			{
				// next loader
			}
		}
		throw new ClassNotFoundException( name );
	}

	@Override
	protected URL findResource( final String name )
	{
		for( final ClassLoader loader : loaders )
		{
			final URL url = loader.getResource( name );
			if( url != null )
				return url;
		}
		return null;
	}
}
