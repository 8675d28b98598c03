/*
 * Looks up localized strings in a package-named resource bundle.
 */
package com.sytalin.engine.internal.strategy.swath;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
    private static final String BUNDLE_NAME = "com.sytalin.engine.internal.strategy.swath.messages";

    private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives the key between exclamation marks, as "!Title!", instead of
            // throwing.
            return '!' + key + '!';
        }
    }
}
