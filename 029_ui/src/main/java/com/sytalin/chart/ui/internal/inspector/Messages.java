/*
 * Fetches localized strings for this package's inspector from its resource bundle. A missing key
 * does not throw; key X comes back as !X!.
 */
package com.sytalin.chart.ui.internal.inspector;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
	private static final String BUNDLE_NAME = "com.sytalin.chart.ui.internal.inspector.messages";

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(
			BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
