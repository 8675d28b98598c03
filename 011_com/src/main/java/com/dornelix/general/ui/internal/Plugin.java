package com.dornelix.general.ui.internal;

import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.AsynchronousNotificationQueue;
import com.dornelix.general.ui.iapi.swing.DialogManager;

import javax.swing.SwingUtilities;

/**
 * Plug-In definition for subx-ui
 * 
 *
 */
public class Plugin extends IPlugin.Adapter {
	
	/**
	 * Configure the plugin.
	 */
	@Override
	public void start() throws Exception {
		// The base start runs before the dialog manager and dispatcher are set up.
		super.start();
		
		// CREATE THE MAIN DIALOG MANAGER
		DialogManager.instance();
		
		// SETUP THE SWING ASYNC DISPATCHER
		AsynchronousNotificationQueue.instance().setDispatcher(new AsynchronousNotificationQueue.Dispatcher(){
			// Async notifications are queued onto the Swing event thread, so they run after the
			// current event and may touch Swing components.
			public void dispatchAsynchronously(Runnable runner) {
				SwingUtilities.invokeLater(runner);
			}
		});
		
	}
	
	/**
	 * Shutdown the plugin.
	 */
	@Override
	public void stop() throws Exception {
		super.stop();
	}
	
	/* Accessors */
	
	public String getId() { return "com.dornelix.general.ui"; } //$NON-NLS-1$

}
