package com.sytalin.updater;

import com.dornelix.framework.Launcher;

/**
 * Without System.exit, the JVM lives until non-daemon threads finish.
 */
public class SytalinUpdate {
	
	/**
	 * Starts the updater UI through the launcher.
	 **/
	public static void main(String[] _args) throws Launcher.LaunchException
	{
		// Start the updater UI.
		Launcher.run("com.dornelix.update.ui.Updater", _args);
	}
}
