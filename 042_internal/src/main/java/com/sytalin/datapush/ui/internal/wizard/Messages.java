/*
 * Looks up localized wizard strings by key in a single resource bundle.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
	private static final String BUNDLE_NAME = "com.sytalin.datapush.ui.internal.wizard.messages"; //$NON-NLS-1$

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in exclamation marks, so "Foo" gives "!Foo!" and
			// no exception is thrown.
			return '!' + key + '!';
		}
	}
}
