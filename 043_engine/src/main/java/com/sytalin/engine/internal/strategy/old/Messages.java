/*
 * Looks up the localized strings for the calculation strategy in one resource bundle; a key that
 * has no entry comes back wrapped in exclamation marks, e.g. "!Foo!", instead of raising
 * MissingResourceException.
 */
package com.sytalin.engine.internal.strategy.old;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

public class Messages {
    private static final String BUNDLE_NAME = "com.sytalin.engine.internal.strategy.old.messages"; //$NON-NLS-1$

    private static final FrameworkResourceBundle RESOURCE_BUNDLE = new FrameworkResourceBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(
		String key) 
    {
    	try 
    	{
    		return RESOURCE_BUNDLE.getString(key);
    	} 
    	catch (MissingResourceException e) 
    	{
    		return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
    	}
    }
}
