package com.sytalin.chart.core.internal;

import com.dornelix.framework.IPlugin;

/**
 * Plug-in
 */
public class Plugin extends IPlugin.Adapter {

	/**
	 * Plug-in id
	 */
	public final static String PLUGIN_ID = "com.sytalin.chart.core";
	
	//Local Plug-in
	private static Plugin plugin;
	
	/**
	 * Plugin Constructor
	 */
	public Plugin() {
		super();
		// Every construction replaces the shared instance. getDefault() returns the most recently
		// created plugin, or null before any exists.
		plugin = this;
	}

	/**
	 * Get the default Plugin
	 * @return Plugin
	 */
	public static Plugin getDefault() {
		return plugin;
	}
	
	/**
	 * Get the plug-in ID
	 * @return plug-in id
	 */
	public String getId() {
		return PLUGIN_ID;
	}
}
