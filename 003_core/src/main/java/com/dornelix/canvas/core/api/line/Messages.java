/*
 * Static text lookup over one FrameworkResourceBundle created when the class initialises; callers
 * pass a key and get a display string, and a MissingResourceException never reaches them.
 */
package com.dornelix.canvas.core.api.line;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * Texts of com.dornelix.canvas.core.api.line.messages; a missing key gives !key!.
 */
public class Messages
{
	private static final FrameworkResourceBundle cBundle = new FrameworkResourceBundle( "com.dornelix.canvas.core.api.line.messages" );

	private Messages()
	{
	}

	public static String getString( final String key )
	{
		try
		{
			return cBundle.getString( key );
		}
		catch( final MissingResourceException e )
		{
			return "!" + key + "!";
		}
	}
}
