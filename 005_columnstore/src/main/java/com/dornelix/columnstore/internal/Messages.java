/*
 * Static lookup of texts by key through one shared FrameworkResourceBundle; the private
 * constructor keeps it from being instantiated.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * Texts of com.dornelix.columnstore.internal.messages; a missing key gives !key!.
 */
class Messages
{
	private static final FrameworkResourceBundle cBundle = new FrameworkResourceBundle( "com.dornelix.columnstore.internal.messages" );

	private Messages()
	{
	}

	static String getString( final String key )
	{
		try
		{
			return cBundle.getString( key );
		}
		catch( final MissingResourceException e )
		{
			// A missing entry shows up marked in the text itself instead of failing the caller.
			return "!" + key + "!";
		}
	}
}
