/*
 * Looks up localized wizard strings by key from one resource bundle; a missing key returns the key
 * wrapped in exclamation marks, so Foo becomes !Foo!, instead of throwing.
 */
package com.sytalin.chartgrid.ui.internal.wizard;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
	private static final String BUNDLE_NAME = "com.sytalin.chartgrid.ui.internal.wizard.messages";//$NON-NLS-1$

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
