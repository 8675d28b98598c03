/*
 * Looks up localized strings for the JDBC wizard package. A missing key does not throw; it comes
 * back wrapped in exclamation marks.
 */
package com.sytalin.aggregation.ui.internal.wizard.jdbc;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * Accessor class for resources.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.sytalin.aggregation.ui.internal.wizard.jdbc.messages"; //$NON-NLS-1$

    /**
     * Loaded once, when the class is initialized, and shared by every lookup.
     */
    private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle( BUNDLE_NAME );

    private Messages() { }

    public static String getString( String key ) {
        try {
            return RESOURCE_BUNDLE.getString( key );
        } catch ( MissingResourceException e ) {
            // Shows the missing key instead of throwing; for example, a missing key "Foo" yields
            // "!Foo!".
            return '!' + key + '!';
        }
    }
}
