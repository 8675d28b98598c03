package com.sytalin.core.iapi.general;

import com.dornelix.framework.FrameworkResourceBundle;

import java.util.MissingResourceException;

/**
 * Convenience Class for Retrieving Resource Values.
 */
public class Messages
{

	private static final String						BUNDLE_NAME		= "com.sytalin.core.iapi.general.messages";

	private static final FrameworkResourceBundle	RESOURCE_BUNDLE	= new FrameworkResourceBundle(BUNDLE_NAME);

	/**
	 * Constructor.
	 */
	private Messages()
	{
		
	}


	/**
	 * Retrieves a String value from the Resource Bundle using the key.
	 * If the key is not found, it will return !key!.
	 * @param key the key in the Resource Bundle.
	 * @return the value associated with the key in the Resource Bundle. 
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key yields "!key!" instead of throwing. For example, "Findable0" becomes
			// "!Findable0!", so absent entries stay visible in displayed text.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
