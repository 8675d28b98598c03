package com.sytalin.publisher.core.iapi;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds the base URL of a publishing server in the URL of one of its resources: the scheme, host,
 * port and the path before the "/api" segment that starts every endpoint, e.g.
 * "https://host:8443/models" for "https://host:8443/models/api/downloads/7/data".
 */
public class UrlParser
{
	private static final String cApiSegment = "/api";

	/**
	 * @return the base URL, or null when url is null or not a URL
	 */
	public String extractBaseUrl( final String url )
	{
		if( url == null )
			return null;
		try
		{
			return composeBaseUrl( new URL( url.trim() ) );
		}
		catch( final MalformedURLException e )
		{
			return null;
		}
	}

	/**
	 * The base URL of url, without query, fragment or trailing slash. A path without an "/api"
	 * segment is taken whole.
	 */
	public String composeBaseUrl( final URL url )
	{
		String path = url.getPath();
		int api = path.indexOf( cApiSegment + "/" );
		if( api < 0 && path.endsWith( cApiSegment ) )
			api = path.length() - cApiSegment.length();
		if( api >= 0 )
			path = path.substring( 0, api );
		while( path.endsWith( "/" ) )
			path = path.substring( 0, path.length() - 1 );
		final StringBuilder base = new StringBuilder( url.getProtocol() ).append( "://" ).append( url.getHost() );
		if( url.getPort() != -1 )
			base.append( ':' ).append( url.getPort() );
		return base.append( path ).toString();
	}
}
