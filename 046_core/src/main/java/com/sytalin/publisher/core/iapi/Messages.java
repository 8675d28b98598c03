/*
 * Looks up this package's localized strings through one static method. The bundle object is
 * created once, when the class is initialized, and every lookup shares it.
 */
package com.sytalin.publisher.core.iapi;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{
	private static final String BUNDLE_NAME = "com.sytalin.publisher.core.iapi.messages";

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle( BUNDLE_NAME );

	/**
	 * The private constructor keeps the class from being instantiated, so it is used only through
	 * getString.
	 */
	private Messages()
	{
	}

	/**
	 * A missing key gives the key between '!', e.g. "!abc!".
	 */
	public static String getString( final String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch( final MissingResourceException e )
		{
			// Only a missing key is caught here; any other exception from the lookup reaches the
			// caller.
			return '!' + key + '!';
		}
	}
}
