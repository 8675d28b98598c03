/*
 * Looks up localized text in this package's messages bundle. A missing key does not throw; it
 * comes back wrapped in exclamation marks, so "title" gives "!title!".
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.sytalin.core.iapi.view.spreadsheet.messages"; //$NON-NLS-1$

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
