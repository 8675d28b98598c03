package com.dornelix.general.core.iapi.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers for URLs.
 */
public final class URLUtilities
{
	private URLUtilities()
	{
	}

	/** The text encoded for a URL query, in UTF-8; null gives "". */
	public static String encode( final String text )
	{
		return text == null ? "" : URLEncoder.encode( text, StandardCharsets.UTF_8 );
	}

	/** The URL without the slashes it ends with; null stays null. */
	public static String removeTrailingSlashes( final String url )
	{
		if( url == null )
			return null;
		int end = url.length();
		while( end > 0 && url.charAt( end - 1 ) == '/' )
			end--;
		return url.substring( 0, end );
	}

	/**
	 * Fetches the URL, through the Java networking proxy settings, and gives its content as text
	 * in its charset or else UTF-8.
	 */
	public static String getResultAsString( final URL url ) throws IOException
	{
		final URLConnection connection = url.openConnection();
		connection.setConnectTimeout( 60000 );
		connection.setReadTimeout( 60000 );
		String charset = null;
		final String type = connection.getContentType();
		if( type != null )
			for( final String part : type.split( ";" ) )
				if( part.trim().toLowerCase().startsWith( "charset=" ) )
					charset = part.trim().substring( 8 ).replace( "\"", "" );
		try( InputStream in = connection.getInputStream() )
		{
			final byte[] bytes = in.readAllBytes();
			try
			{
				return new String( bytes, charset != null ? java.nio.charset.Charset.forName( charset ) : StandardCharsets.UTF_8 );
			}
			catch( final IllegalArgumentException e )
			{
				return new String( bytes, StandardCharsets.UTF_8 );
			}
		}
	}
}
