package com.dornelix.framework.scope;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * Where the framework finds classes and resources: a class loader, a plugin folder or jar.
 */
public interface IScope
{
	public Class<?> loadClass( String className ) throws ClassNotFoundException;

	public URL getResource( String resourceName );

	public List<URL> getResources( String resourceName ) throws IOException;
}
