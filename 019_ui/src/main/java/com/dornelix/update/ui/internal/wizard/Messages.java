package com.dornelix.update.ui.internal.wizard;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
	
	private Messages() {
	}
	
	/**
	 * The name of the resource bundle for this package.
	 */
	private static final String BUNDLE_NAME = "com.dornelix.update.ui.internal.wizard.messages"; //$NON-NLS-1$
	/**
	 * The 
	 * <CODE>{@link FrameworkResourceBundle}</CODE>
	 * used to provide access to the messages in this package.
	 */
	private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);
	/**
	 * Gets the <CODE>String</CODE>, localized for the running locale, for the specified key.
	 * @param key The key of the message to get.
	 * @return The <CODE>String</CODE>, localized for the running locale, for the specified key.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks rather than an exception,
			// so untranslated text shows up visibly in the UI.
			return '!' + key + '!';
		}
	}

}
