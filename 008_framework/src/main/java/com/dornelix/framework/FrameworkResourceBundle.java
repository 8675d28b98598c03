package com.dornelix.framework;

import com.dornelix.framework.internal.LanguageBundleManager;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message bundle looked up on first use, in the framework's locale and through the language
 * bundle jars. Creating one never fails; a missing bundle or key reaches the caller of getString
 * as MissingResourceException.
 */
public class FrameworkResourceBundle
{
	private final String baseName;
	private ResourceBundle bundle;

	public FrameworkResourceBundle( final String baseName )
	{
		this.baseName = baseName;
	}

	private synchronized ResourceBundle getBundle()
	{
		if( bundle == null )
		{
			Locale locale = Framework.instance().getLocale();
			if( locale == null )
				locale = Locale.getDefault();
			bundle = ResourceBundle.getBundle( baseName, locale, LanguageBundleManager.getClassLoaderForLanguageBundle() );
		}
		return bundle;
	}

	public String getString( final String key ) throws MissingResourceException
	{
		return getBundle().getString( key );
	}
}
