/*
 * Looks up localized help-package text by key in one shared resource bundle, and returns a visible
 * placeholder instead of throwing when a key has no entry.
 */
package com.dornelix.general.ui.iapi.help;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
	{
  private static final String BUNDLE_NAME =	"com.dornelix.general.ui.iapi.help.messages"; //$NON-NLS-1$
	private static final FrameworkResourceBundle RESOURCE_BUNDLE =
		new FrameworkResourceBundle(BUNDLE_NAME);

	private Messages()
		{
		}

	public static String getString(String key)
		{
		try
			{
			return RESOURCE_BUNDLE.getString(key);
			}
		catch (MissingResourceException e)
			{
			// A missing key "title" yields "!title!", so an absent entry shows up in the interface
			// rather than failing.
			return '!' + key + '!';
			}
		}
	}
