/*
 * Static access to this package's texts; one bundle, created when the class loads, answers every
 * getString call.
 */
package com.sytalin.scripting.core.iapi;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * Texts of com.sytalin.scripting.core.iapi.messages; a missing key gives !key!.
 */
public class Messages
{
	private static final FrameworkResourceBundle cBundle = new FrameworkResourceBundle( "com.sytalin.scripting.core.iapi.messages" );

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
			// Only MissingResourceException is caught; other failures from the bundle reach the
			// caller.
			return "!" + key + "!";
		}
	}
}
