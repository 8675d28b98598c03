package com.dornelix.framework.internal;

import java.util.Locale;

public class LocaleUtil
{
	/**
	 * Parses "en", "en_US" or "en_US_variant" (a hyphen works as well as an underscore).
	 */
	public static Locale parseLocaleString( final String string )
	{
		final String[] parts = string.trim().split( "[_-]", 3 );
		if( parts.length == 1 )
			return new Locale( parts[0] );
		if( parts.length == 2 )
			return new Locale( parts[0], parts[1] );
		return new Locale( parts[0], parts[1], parts[2] );
	}
}
