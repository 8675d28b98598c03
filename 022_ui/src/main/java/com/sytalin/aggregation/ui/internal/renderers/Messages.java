/*
 * Looks up localized strings in one resource bundle created once, and turns a missing key into the
 * key wrapped in exclamation marks.
 */
package com.sytalin.aggregation.ui.internal.renderers;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
    private static final String BUNDLE_NAME = "com.sytalin.aggregation.ui.internal.renderers.messages" ; //$NON-NLS-1$
    private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

    private Messages() {
        // do not instantiate
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, an absent key Foo yields "!Foo!", so the gap shows on screen instead of
            // throwing.
            return '!' + key + '!';
        }
    }
}
