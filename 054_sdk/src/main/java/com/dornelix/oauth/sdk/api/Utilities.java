package com.dornelix.oauth.sdk.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class Utilities
{
	private Utilities()
	{
	}

	/**
	 * @throws IllegalArgumentException when address is not a valid URI
	 */
	public static URI toURI( final String address )
	{
		try
		{
			return new URI( address.trim() );
		}
		catch( final URISyntaxException e )
		{
			throw new IllegalArgumentException( "Not a valid address: " + address, e );
		}
	}

	/**
	 * The fields as "application/x-www-form-urlencoded" text (also a URI's query); null values
	 * are left out.
	 */
	public static String formEncode( final Map<String, String> fields )
	{
		final StringJoiner text = new StringJoiner( "&" );
		fields.forEach( ( name, value ) -> {
			if( value != null )
				text.add( URLEncoder.encode( name, StandardCharsets.UTF_8 ) + "=" + URLEncoder.encode( value, StandardCharsets.UTF_8 ) );
		} );
		return text.toString();
	}

	/**
	 * The decoded fields of a raw query or form text; the first of repeated names counts.
	 */
	public static Map<String, String> parseQuery( final String rawQuery )
	{
		final Map<String, String> fields = new LinkedHashMap<>();
		if( rawQuery != null && !rawQuery.isEmpty() )
		{
			for( final String pair : rawQuery.split( "&" ) )
			{
				final int eq = pair.indexOf( '=' );
				final String name = URLDecoder.decode( eq < 0 ? pair : pair.substring( 0, eq ), StandardCharsets.UTF_8 );
				fields.putIfAbsent( name, eq < 0 ? "" : URLDecoder.decode( pair.substring( eq + 1 ), StandardCharsets.UTF_8 ) );
			}
		}
		return fields;
	}
}
