package com.sytalin.app;

import com.dornelix.framework.Launcher;

import java.util.Arrays;

public class Sytalin {
	/**
	 * Starts the Sytalin application through the launcher and exits when it returns.
	 **/
	public static void main(String[] _args) throws Launcher.LaunchException
	{
		// Start the Sytalin application. The packaged start may pass the application id first,
		// as the framework's own Launcher takes it; it is not a file to open.
		String[] args = _args.length > 0 && "Sytalin".equals(_args[0]) ? Arrays.copyOfRange(_args, 1, _args.length) : _args;
		Launcher.run("Sytalin", args);
		// Ends the JVM with status 0 even if other threads still run.
		System.exit(0);
	}
}
