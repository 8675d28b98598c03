/*
 * Looks up localized strings for the categories package in one static bundle; a missing key comes
 * back wrapped in exclamation marks, e.g. "!title!", instead of throwing.
 */
package com.sytalin.scripting.core.internal.categories;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {

	private static final String BUNDLE_NAME = "com.sytalin.scripting.core.internal.categories.messages";
	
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
