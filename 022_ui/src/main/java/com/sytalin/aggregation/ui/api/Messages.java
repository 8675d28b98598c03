/*
 * Looks up localized strings for this UI package in a named resource bundle, with no instances.
 */
package com.sytalin.aggregation.ui.api;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{
    private static final String BUNDLE_NAME = "com.sytalin.aggregation.ui.api.messages";
    private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle (BUNDLE_NAME);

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
            // A missing key returns the key between exclamation marks, so key "Foo" gives "!Foo!",
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}
