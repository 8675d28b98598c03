package com.dornelix.general.core.iapi.xml;

import java.util.Locale;

/**
 * Conversions for values stored as XML text.
 */
public class XMLUtilities
{
	/**
	 * The locale as "language_COUNTRY_variant", trailing empty parts left out.
	 */
	public static String localeToString( final Locale locale )
	{
		return locale.toString();
	}

	/**
	 * The locale of a string made by localeToString.
	 */
	public static Locale localeFromString( final String string )
	{
		final String[] parts = string.split( "_", 3 );
		return new Locale( parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "" );
	}
}
