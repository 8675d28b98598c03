/*
 * Looks up localized strings in one fixed resource bundle. A missing key comes back wrapped in
 * exclamation marks, so "Foo" yields "!Foo!".
 */
package com.sytalin.chart2d.ui.internal.gadgets;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
	private static final String BUNDLE_NAME = "com.sytalin.chart2d.ui.internal.gadgets.messages";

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
