/*
 * Looks up texts by key in one bundle, created once when the class loads; the private constructor
 * means the class is only used through its static method.
 */
package com.dornelix.canvas.ui.internal.tools;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * Texts of com.dornelix.canvas.ui.internal.tools.messages; a missing key gives !key!.
 */
public class Messages
{
	private static final FrameworkResourceBundle cBundle = new FrameworkResourceBundle( "com.dornelix.canvas.ui.internal.tools.messages" );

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
			// Only MissingResourceException is turned into the marked key; any other failure of
			// the lookup still reaches the caller.
			return "!" + key + "!";
		}
	}
}
