/*
 * Looks up localized strings by key in the message bundle, falling back to a marked key when no
 * entry exists.
 */
package com.dornelix.update.ui.iapi;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {

	private static final String BUNDLE_NAME = "com.dornelix.update.ui.iapi.messages";

	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key does not throw; it comes back wrapped in exclamation marks, so "abc"
			// yields "!abc!" on screen.
			return '!' + key + '!';
		}
	}
}
