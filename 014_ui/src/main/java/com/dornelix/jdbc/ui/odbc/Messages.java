/*
 * Looks up this package's localized texts by key in a single shared bundle.
 */
package com.dornelix.jdbc.ui.odbc;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {

	private static final String BUNDLE_NAME = "com.dornelix.jdbc.ui.odbc.messages"; //$NON-NLS-1$

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped, so "X" shows as "!X!", instead of throwing.
			return '!' + key + '!';
		}
	}
}
