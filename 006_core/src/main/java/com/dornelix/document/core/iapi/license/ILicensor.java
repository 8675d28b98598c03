package com.dornelix.document.core.iapi.license;

import java.util.prefs.Preferences;

/**
 * Default interface for licensors.
 */
public interface ILicensor
{
	/**
	 * Name of the application.
	 */
	public String getApplicationName();
	/**
	 * Short name of the application.
	 */
	public String getApplicationShortName();
	/**
	 * Used to get the user preference tree.
	 * 
	 * @return the user preferences
	 */
	public Preferences getUserPreferences();
	/**
	 * Used to get the system preference tree.
	 * 
	 * @return the system preferences
	 */
	public Preferences getSystemPreferences();
}
