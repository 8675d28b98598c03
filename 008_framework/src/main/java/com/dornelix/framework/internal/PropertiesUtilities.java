/*
 * Reads a properties file from a URL into a fresh Properties object.
 */
package com.dornelix.framework.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class PropertiesUtilities
{
	/**
	 * Returns null when the URL cannot be read.
	 */
	public static Properties loadProperties( final URL url )
	{
		// try-with-resources closes the stream on success and on failure.
		try( InputStream in = url.openStream() )
		{
			final Properties properties = new Properties();
			properties.load( in );
			return properties;
		}
		catch( final IOException e )
		{
			return null;
		}
	}
}
