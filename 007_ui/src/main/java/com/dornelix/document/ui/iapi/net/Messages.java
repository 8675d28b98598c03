/*
 * Fetches texts by key from a single bundle that is built once with the class and reused by every
 * call.
 */
package com.dornelix.document.ui.iapi.net;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * Texts of com.dornelix.document.ui.iapi.net.messages; a missing key gives !key!.
 */
public class Messages
{
	private static final FrameworkResourceBundle cBundle = new FrameworkResourceBundle( "com.dornelix.document.ui.iapi.net.messages" );

	private Messages()
	{
	}

	public static String getString( final String key )
	{
		try
		{
			// Only MissingResourceException is caught, so any other error from the bundle passes
			// on to the caller.
			return cBundle.getString( key );
		}
		catch( final MissingResourceException e )
		{
			return "!" + key + "!";
		}
	}
}
