package com.sytalin.core.internal.license;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{
	private static final String BUNDLE_NAME = "com.sytalin.core.internal.license.messages";

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle( BUNDLE_NAME );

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
			return '!' + key + '!';
		}
	}

	/**
	 * The hidden key that activation codes are computed from. The maker's key is not part of this
	 * build, so there is none to give: this always throws, and every activation code is refused.
	 */
	public static String getKey()
	{
		throw new IllegalStateException( "No activation key is available in this build" );
	}
}
