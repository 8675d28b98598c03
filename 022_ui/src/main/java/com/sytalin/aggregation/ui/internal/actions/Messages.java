/*
 * Looks up localized strings for this package in its message bundle, which is loaded once when the
 * class is initialized.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
    private static final String BUNDLE_NAME = "com.sytalin.aggregation.ui.internal.actions.messages"; //$NON-NLS-1$

    private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing; for
            // example, Foo becomes !Foo!.
            return '!' + key + '!';
        }
    }
}
