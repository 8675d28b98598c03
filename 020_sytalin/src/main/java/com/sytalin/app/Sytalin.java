package com.sytalin.app;

import com.dornelix.framework.Launcher;

public class Sytalin {
	/**
	 * Starts the Sytalin application through the launcher and exits when it returns.
	 **/
	public static void main(String[] _args) throws Launcher.LaunchException
	{
		// Start the Sytalin application.
		Launcher.run("Sytalin", _args);
		// Ends the JVM with status 0 even if other threads still run.
		System.exit(0);
	}
}
