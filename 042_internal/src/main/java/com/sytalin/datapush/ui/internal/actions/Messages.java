/*
 * Looks up localized UI strings from the package's resource bundle by key.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{

    private static final String BUNDLE_NAME = "com.sytalin.datapush.ui.internal.actions.messages";//$NON-NLS-1$

    @SuppressWarnings("hiding")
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
	    // A missing key comes back wrapped in exclamation marks, for example "!Foo!", instead of
	    // throwing.
	    return '!' + key + '!';
	}
    }
}
