/*
 * Adapts one class loader to the scope interface, passing each class and resource lookup straight
 * to it.
 */
package com.dornelix.framework.internal;

import com.dornelix.framework.scope.IScope;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * A scope over one class loader.
 */
public class ClassLoaderScope implements IScope
{
	private final ClassLoader loader;

	public ClassLoaderScope( final ClassLoader loader )
	{
		this.loader = loader;
	}

	public Class<?> loadClass( final String className ) throws ClassNotFoundException
	{
		// The true argument runs the class's static initializers when it loads.
		return Class.forName( className, true, loader );
	}

	public URL getResource( final String resourceName )
	{
		return loader.getResource( resourceName );
	}

	public List<URL> getResources( final String resourceName ) throws IOException
	{
		// Copies the loader's enumeration into a list, which is empty when nothing matches.
		return Collections.list( loader.getResources( resourceName ) );
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "(" + loader + ")";
	}
}
