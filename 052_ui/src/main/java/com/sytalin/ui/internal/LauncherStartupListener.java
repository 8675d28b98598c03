/*
 * Registers with the install4j startup notification and passes each startup argument it receives
 * to the application, after logging it at info level.
 */
package com.sytalin.ui.internal;

import com.install4j.api.launcher.StartupNotification;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

public class LauncherStartupListener implements StartupNotification.Listener {
	
	Application application;

	public static void register(Application application) {
		StartupNotification.registerStartupListener(new LauncherStartupListener(application));
	}

	private LauncherStartupListener(Application application) {
		this.application = application;
	}

	public void startupPerformed(String argument) {
		Logger.getLogger("com.sytalin.ui.internal.Exe4JStartupListener").log(Level.cInfo, "Startup performed with argument: {0}", argument);
		
		application.startupPerformed(argument);
	}
	
}
