/*
 * Starts the application: it records that the launch took place and, when a system property asks
 * for it, shows a splash with licence details. The splash closes on a matching window event or
 * when the run returns. The property is read once, when the class loads.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.iapi.QLicenseManager;
import com.dornelix.document.ui.iapi.ApplicationLauncher;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.privilege.PrivilegedBlock;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.security.AccessController;
import java.util.List;

public class Launcher extends ApplicationLauncher {

	private static final LauncherStatus sLauncherStatus = LauncherStatus.instance();

	/**
	 * Read once, inside a privileged block, when the class initialises.
	 */
	private static boolean sForceSplash = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.ui.Launcher.ForceSplash")).booleanValue();

	static {
		AccessController.doPrivileged(new PrivilegedBlock() {
			protected void perform() {
				// Set in the static initialiser, so it is in place before doRun creates any Swing
				// component.
				System.setProperty("swing.ignoreDoubleBufferingDisable", "true");
			}
		});
	}

	FastSplash splash = null;
	
	public void doRun(List<String> args) throws Exception
	{
		// Recorded before anything else, so LauncherStatus reports the launch while the
		// application is starting.
		sLauncherStatus.setSytalinLaunched(true);
		
		if (sForceSplash) {
			splash = new FastSplash("/splash.gif");
			splash.show();
			
			QLicenseManager manager = Application.instance().getLicenseManager();
			String edtion = Printf.format(Messages.getString("Launcher1"), manager.getEdition()); //$NON-NLS-1$
			String status = manager.licenseStatus();
			String serial = manager.serialStatus();
			
			splash.setLicenseInfo(edtion, status, serial);
			
			// Close the splash once window events start arriving
			Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
				public void eventDispatched(AWTEvent event) {
					if((event.getID() & 0xc8) != 0) {
						closeSplash();
						// The listener removes itself after the first matching event, so the
						// splash is closed at most once from here.
						Toolkit.getDefaultToolkit().removeAWTEventListener(this);
					}
				}
			}, AWTEvent.WINDOW_EVENT_MASK);
		}
		
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		// From here on, anything written to standard error goes to standard output.
		System.setErr(System.out);
		
		Application.instance().run(args);
		
		if (sForceSplash) {
			closeSplash();
		}
	}
	
	/**
	 * Safe to call twice: the second call finds splash null and only clears it again.
	 */
	private void closeSplash() {
		if (splash != null) {
			splash.dispose();
		}
		
		splash = null;
	}
	
}
