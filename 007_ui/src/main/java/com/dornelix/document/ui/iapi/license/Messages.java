/*
 * Looks up the license UI's localized strings in one resource bundle; a missing key yields the key
 * wrapped in exclamation marks, so "Foo" becomes "!Foo!".
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{
	private static final String BUNDLE_NAME = "com.dornelix.document.ui.iapi.license.messages"; //$NON-NLS-1$
	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);
	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
