/*
 * Looks up localized strings for this package from one static resource bundle. A missing key comes
 * back wrapped in exclamation marks, so key Foo yields !Foo! instead of throwing.
 */
package com.sytalin.soap.core.iapi;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{
	private Messages()
	{
		// Do not instantiate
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

	private static final String BUNDLE_NAME = "com.sytalin.soap.core.iapi.messages";//$NON-NLS-1$

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);
}
