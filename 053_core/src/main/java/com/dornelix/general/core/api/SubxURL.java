package com.dornelix.general.core.api;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * An address the user gave, which may be a local file ("file:" URL) or a web address. It is kept
 * as written; equal texts are equal addresses.
 */
public class SubxURL
{
	/**
	 * The URL in canonical form: spaces encoded, "." and ".." segments resolved, and "http://" put
	 * before an address without a scheme ("example.com/a.csv").
	 */
	public static URL normalizeURL( final String spec ) throws MalformedURLException
	{
		String s = spec.trim().replace( " ", "%20" );
		if( !s.matches( "(?s)[a-zA-Z][a-zA-Z0-9+.-]+:.*" ) )
			s = "http://" + s;
		try
		{
			return new URI( s ).normalize().toURL();
		}
		catch( final URISyntaxException | IllegalArgumentException e )
		{
			final MalformedURLException malformed = new MalformedURLException( spec );
			malformed.initCause( e );
			throw malformed;
		}
	}

	private final String spec;

	public SubxURL( final String spec )
	{
		this.spec = spec;
	}

	public SubxURL( final File file )
	{
		this( file.toURI() );
	}

	public SubxURL( final URI uri )
	{
		this( uri.toString() );
	}

	public boolean isValid()
	{
		try
		{
			normalizeURL( spec );
			return true;
		}
		catch( final MalformedURLException e )
		{
			return false;
		}
	}

	public boolean isFile()
	{
		return spec.regionMatches( true, 0, "file:", 0, 5 );
	}

	/**
	 * The local file, or null when this is not a valid file address.
	 */
	public File asFile()
	{
		if( !isFile() )
			return null;
		try
		{
			return new File( normalizeURL( spec ).toURI() );
		}
		catch( final MalformedURLException | URISyntaxException | IllegalArgumentException e )
		{
			return null;
		}
	}

	public URL toURL() throws MalformedURLException
	{
		return normalizeURL( spec );
	}

	@Override
	public boolean equals( final Object other )
	{
		return other instanceof SubxURL && ( (SubxURL) other ).spec.equals( spec );
	}

	@Override
	public int hashCode()
	{
		return spec.hashCode();
	}

	@Override
	public String toString()
	{
		return spec;
	}
}
