/*
 * Static lookup of this package's texts in one resource bundle, created once at class
 * initialisation; the private constructor keeps other classes from making instances.
 */
package com.sytalin.ui.internal.tips;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * Texts of com.sytalin.ui.internal.tips.messages; a missing key gives !key!.
 */
public class Messages
{
	private static final FrameworkResourceBundle cBundle = new FrameworkResourceBundle( "com.sytalin.ui.internal.tips.messages" );

	private Messages()
	{
	}

	public static String getString( final String key )
	{
		// Only MissingResourceException becomes the marker text; anything else the bundle throws
		// propagates.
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
