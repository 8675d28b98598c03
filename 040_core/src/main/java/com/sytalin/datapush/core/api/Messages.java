/*
 * Looks up localized strings for this package in its resource bundle.
 */
package com.sytalin.datapush.core.api;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {

	private static final String BUNDLE_NAME = "com.sytalin.datapush.core.api.messages"; //$NON-NLS-1$

	private static final FrameworkResourceBundle RESOURCE_BUNDLE =
		new FrameworkResourceBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields a visible marker instead of an exception, e.g. "!Foo!" for key
			// "Foo".
			return '!' + key + '!';
		}
	}

}
