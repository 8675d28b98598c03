/*
 * Looks up localized strings for the dialogs from a framework resource bundle; a missing key
 * returns the key wrapped in exclamation marks instead of throwing, so a missing Foo comes back as
 * !Foo!.
 */
package com.dornelix.update.ui.internal.dialogs;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{
    private Messages() {}

    private static final String BUNDLE_NAME = 
      "com.dornelix.update.ui.internal.dialogs.messages";//$NON-NLS-1$

    private static final FrameworkResourceBundle RESOURCE_BUNDLE =
      new FrameworkResourceBundle
        (BUNDLE_NAME);

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch(MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
