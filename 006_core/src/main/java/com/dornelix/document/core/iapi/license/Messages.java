/*
 * Looks up license message text by key in one shared resource bundle, falling back to the key
 * wrapped in exclamation marks when the bundle has no entry for it.
 */
package com.dornelix.document.core.iapi.license;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {

    private static final String BUNDLE_NAME = "com.dornelix.document.core.iapi.license.messages"; //$NON-NLS-1$

    private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(
            BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key such as LicenseManager30 comes back as "!LicenseManager30!" instead of
            // propagating the exception, so the gap shows up in the displayed text.
            return '!' + key + '!';
        }
    }
}
