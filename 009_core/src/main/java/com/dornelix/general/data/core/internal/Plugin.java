package com.dornelix.general.data.core.internal;

import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.privilege.FileMkdirs;

import java.io.File;
import java.security.AccessController;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The main plugin class.
 */

public class Plugin
	extends IPlugin.Adapter {

    // the static plugin instance
	private static Plugin plugin;
	
	//Resource bundle.
	private ResourceBundle resourceBundle;
	

	public Plugin() {
		super();
		// Construction sets the static instance; getDefault returns null until a Plugin is built,
		// and the last one built wins.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.dornelix.general.data.core.PluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			resourceBundle = null;
		}
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static Plugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the resource bundle.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			// Without a bundle, or when the key is missing, the key itself is returned.
			return (bundle != null ? bundle.getString(key) : key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	protected File getDataDirectory(File root) {
		File file = new File(root, "com.sytalin.datalink.core"); //$NON-NLS-1$
		boolean installed = AccessController.doPrivileged(new FileExists(file)).booleanValue();
		if (!installed)
			AccessController.doPrivileged(new FileMkdirs(file));
		// Existence is checked again after mkdirs, and null is returned when the directory still
		// cannot be found.
		installed = AccessController.doPrivileged(new FileExists(file)).booleanValue();
		if (!installed)
			return null;
		return file;
	}
	/**
	 * Returns the shared plugin resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	/**
	 * The plug-in id, which also names its folder of configuration files; known before the plug-in
	 * starts.
	 */
	public static String getNamespace() {
		return "com.dornelix.general.data.core"; //$NON-NLS-1$
	}

	public String getId() {
		return getNamespace();
	}
	
}
