package com.dornelix.general.core.iapi;

import java.net.URL;

/**
 * Loads classes and resources from the first of several class loaders that has them; a null
 * loader is the boot loader (the loader of the JDK's own classes), which the parent already asks.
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
				return Class.forName( name, false, loader );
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
			final URL url = loader == null ? null : loader.getResource( name );
			if( url != null )
				return url;
		}
		return null;
	}
}
