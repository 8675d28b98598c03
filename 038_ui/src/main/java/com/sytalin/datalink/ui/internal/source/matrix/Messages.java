/*
 * Resolves this package's texts by key against a single bundle loaded once, so every caller sees
 * the same texts and a key the bundle lacks shows marked.
 */
package com.sytalin.datalink.ui.internal.source.matrix;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * The texts of this package, from com.sytalin.datalink.ui.internal.source.matrix.messages; a missing key gives "!key!".
 */
public class Messages
{
	/**
	 * Static and final, so the bundle is made on first use of the class and shared.
	 */
	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle( "com.sytalin.datalink.ui.internal.source.matrix.messages" );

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
