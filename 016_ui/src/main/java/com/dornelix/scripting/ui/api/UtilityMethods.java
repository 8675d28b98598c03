/*
 * Exposes static helpers to scripts (`ask` for form input, `alert` for a pop-up message, `pause`
 * for a timed wait). The dialogs use a `JFrame` owner looked up from a per-thread context object.
 * `ask` hands its work to `Field.ask`; `alert` queues its dialog on the Swing event thread.
 */
package com.dornelix.scripting.ui.api;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.scripting.core.api.ScriptVisible;
import com.dornelix.scripting.ui.internal.Field;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Associates some useful methods with the UI for quick use at the scripting prompt.
 */
public class UtilityMethods implements IPluginReferencable {
	/**
	 * Each thread sees only the context it set itself; `Contributor.contribute` sets it for the
	 * thread calling it, and `getFromContext` reads it back on the current thread.
	 */
	public static ThreadLocal<IAdaptable> cCurrentContext = new ThreadLocal<IAdaptable>();

	static <T> T getFromContext(Class<T> clazz) {
		return AdaptableUtilities.getInterface(cCurrentContext.get(), clazz);
	}
	
	@ScriptVisible(doc="Provides a simple form for user input.  Takes a map from form labels to value types (Integer, String, Date, and list of options are currently supported), and returns a map from labels to values, or null if the user cancels.", args="query")
	public static Map<String,Object> ask(Map<String,Object> query) {
		return ask(null, query);
	}
	
	@ScriptVisible(doc="Alternate version of 'ask' that accepts a message to precede the fields in the input dialog.", args="message query")
	public static Map<String,Object> ask(String message, Map<String,Object> query) {
		// The owner frame for the dialog is adapted from the current thread's context, so the
		// dialog opens over that frame.
		return Field.ask(getFromContext(JFrame.class), message, query);
	}
	
	@ScriptVisible(doc="Gives a simple message to the user, in the form of a pop-up notification.", args="message")
	public static void alert(final Object message) {
		// The dialog is queued on the Swing event thread rather than shown from the script's
		// thread.
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			public void run() {
				// `doPrivileged` stops permission checks at this frame, so showing the dialog
				// depends on this class's permissions, not on those of the script code calling
				// `alert`.
				AccessController.doPrivileged(new PrivilegedAction<Void>() {
					public Void run() {
						JOptionPane.showMessageDialog(getFromContext(JFrame.class), message);
						
						return null;
					}
				});
			}
		});
	}
	
	@ScriptVisible(doc="Waits a given number of seconds before executing the next command.", args="seconds")
	public static void pause(int seconds) {
		try {
			// The seconds are converted to milliseconds, so 5 sleeps 5000 ms; a negative value
			// makes `Thread.sleep` throw `IllegalArgumentException`.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			// Interrupted when the script is canceled or times out, so the script stops here.
			Thread.currentThread().interrupt();
			// The interrupt flag was restored just above, so code up the stack still sees it after
			// this cancel exception unwinds the script.
			throw new IProgressManager.CanceledException();
		}
	}
}
