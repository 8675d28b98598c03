/*
 * Looks up localized strings in this package's message bundle. A missing key returns the key
 * wrapped in exclamation marks instead of throwing.
 */
package com.sytalin.aggregation.ui.internal.actions.sql;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
    private static final String BUNDLE_NAME = "com.sytalin.aggregation.ui.internal.actions.sql.messages"; //$NON-NLS-1$

    static private final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key "Foo" returns "!Foo!", which makes the gap visible on
            // screen.
            return '!' + key + '!';
        }
    }
}
