package com.sytalin.engine.internal.strategy.multithreaded;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{
	private static final String BUNDLE_NAME = "com.sytalin.engine.internal.strategy.multithreaded.messages";

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle( BUNDLE_NAME );

	private Messages()
	{
	}

	/**
	 * A missing key comes back as !key! rather than throwing, so the missing text stays visible.
	 */
	public static String getString( final String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch ( MissingResourceException e )
		{
			return '!' + key + '!';
		}
	}
}
