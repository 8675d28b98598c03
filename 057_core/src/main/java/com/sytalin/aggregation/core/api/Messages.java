package com.sytalin.aggregation.core.api;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * The texts of the aggregation core, from com.sytalin.aggregation.core.api.messages; a missing key
 * gives "!key!".
 */
public class Messages
{
	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle( "com.sytalin.aggregation.core.api.messages" );

	private Messages()
	{
	}

	public static String getString( final String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch( final MissingResourceException e )
		{
			return '!' + key + '!';
		}
	}
}
