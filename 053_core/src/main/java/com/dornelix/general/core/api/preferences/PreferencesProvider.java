package com.dornelix.general.core.api.preferences;

import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * Gives the preferences of the current user.
 */
public class PreferencesProvider
{
	/**
	 * Set to true when other processes may change the stored preferences, so groups are read anew
	 * each time instead of being kept.
	 */
	public static final String cNoCachingProperty = "com.dornelix.general.core.preferences.NoCaching";

	private static final PreferencesProvider cInstance = new PreferencesProvider();

	protected PreferencesProvider()
	{
	}

	public static PreferencesProvider instance()
	{
		return cInstance;
	}

	/**
	 * Whether preference groups may keep the values they read.
	 */
	public static boolean canCacheValues()
	{
		return !AccessController.doPrivileged( Priv.getBooleanSystemProperty( cNoCachingProperty ) );
	}

	/**
	 * The root node of the user's preferences (see SubxPreferences).
	 */
	public IPreferences getUserPreferences()
	{
		return new IPreferences.Factory().create( SubxPreferences.instance().getUserPreferences() );
	}
}
