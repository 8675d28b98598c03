package com.dornelix.jdbc.core.iapi;

import com.dornelix.framework.IPlugin;

/**
 * The plug-in of the JDBC core. Its id names the folder of its configuration files (the driver
 * list and driver jars, the named connections).
 */
public class Plugin extends IPlugin.Adapter
{
	private static final Plugin cDefault = new Plugin();

	/**
	 * The shared instance, there before the framework starts the plug-in.
	 */
	public static Plugin getDefault()
	{
		return cDefault;
	}

	public String getId()
	{
		return "com.dornelix.jdbc.core";
	}
}
