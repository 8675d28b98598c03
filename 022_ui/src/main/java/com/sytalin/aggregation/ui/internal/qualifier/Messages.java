/*
 * Looks up localized strings for this package in a framework resource bundle; a missing key
 * returns the key inside exclamation marks, e.g. "!Foo!", instead of throwing.
 */
package com.sytalin.aggregation.ui.internal.qualifier;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
	private static final String	BUNDLE_NAME			= "com.sytalin.aggregation.ui.internal.qualifier.messages";		//$NON-NLS-1$
	private static final FrameworkResourceBundle	RESOURCE_BUNDLE		= new FrameworkResourceBundle(BUNDLE_NAME);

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
