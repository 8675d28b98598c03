/*
 * Looks up localized strings by key in the datapush messages bundle; a missing key comes back
 * wrapped in exclamation marks, so "title" gives !title!.
 */
package com.sytalin.datapush.core.iapi;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages
{
  private static final String BUNDLE_NAME = "com.sytalin.datapush.core.iapi.messages"; //$NON-NLS-1$

  private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
