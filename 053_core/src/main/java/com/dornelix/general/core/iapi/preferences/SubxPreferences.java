package com.dornelix.general.core.iapi.preferences;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.prefs.Preferences;

/**
 * The java.util.prefs nodes of the application: the user's and the system's, both at the
 * application's root path.
 */
public final class SubxPreferences
{
	private static final SubxPreferences cInstance = new SubxPreferences();

	private volatile String rootPath = "com/dornelix";

	private SubxPreferences()
	{
	}

	public static SubxPreferences instance()
	{
		return cInstance;
	}

	/**
	 * Sets the path (such as "com/my_app") of the application's nodes.
	 */
	public void setPreferencesRootNode( final String path )
	{
		rootPath = path;
	}

	public Preferences getUserPreferences()
	{
		// Scripts reach here with their own permissions (preferences read as they run).
		return AccessController.doPrivileged( (PrivilegedAction<Preferences>) () -> Preferences.userRoot().node( rootPath ) );
	}

	public Preferences getSystemPreferences()
	{
		return AccessController.doPrivileged( (PrivilegedAction<Preferences>) () -> Preferences.systemRoot().node( rootPath ) );
	}
}
