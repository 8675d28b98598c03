package com.sytalin.core.internal;

import com.dornelix.framework.IPlugin;

public class Plugin extends IPlugin.Adapter {

	public static String cNamespace = "com.sytalin.core";

	public static Plugin instance() {
		return sInstance;
	}

	public static String getNamespace() {
		return cNamespace;
	}

	public Plugin() {
		super();
		// The most recently constructed Plugin becomes the instance. instance() returns null until
		// one exists.
		sInstance = this;
	}

	/**
	 * returns the id of the plug-in.
	 */
	public String getId() {
		return cNamespace;
	}

	private static Plugin	sInstance;
}
