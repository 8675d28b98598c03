package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.collection.WeakReferenceSet;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.Set;

/**
 * A singleton which tracks the dialogs opened in the system, so that one
 * can tell whether the application is in, or entering, a modal dialog.
 */
public class DialogManager {

	private static final Logger sLogger = Logger.getLogger("com.dornelix.general.ui.DialogManager");
	
	private static final DialogManager sInstance = new DialogManager();

	public static DialogManager instance() {
		return sInstance;
	}

	protected Set<Dialog> dialogs = new WeakReferenceSet<Dialog>();

	private DialogManager() {
		sLogger.log(Level.cDebug, "DialogManager firing up!");
	}

	private AWTEventListener getListener() {
		AWTEventListener listener = new AWTEventListener() {
			@Override
			public void eventDispatched(java.awt.AWTEvent event) {
				if (event.getSource() instanceof Dialog) {
					// Events arrive on the event thread while queries may come from other threads.
					// All access to dialogs is locked on this manager.
					synchronized (DialogManager.this) {
						if (event.getID() == WindowEvent.WINDOW_OPENED) {
							sLogger.log(Level.cDebug, "DialogManager Adding: {0}", ((Dialog)event.getSource()).getTitle());
							dialogs.add((Dialog) event.getSource());
						}
						else if (event.getID() == WindowEvent.WINDOW_CLOSED) {
							sLogger.log(Level.cDebug, "DialogManager Removing: {0}", ((Dialog)event.getSource()).getTitle());
							dialogs.remove(event.getSource());
						}
					}
				}
			}
		};
		return listener;
	}
	
	/**
	 * Determines if the application is currently or about to enter a state
	 * in which a dialog independent of the document associated with 
	 * passed window is modally blocking the application from being used.
	 * 
	 * @param parent this is for the case in which a document is asking if
	 * it may save itself.  The document is willing to use a modal dialog
	 * and would like to know if spawning that dialog would be in appropriate.
	 * @return whether the application is currently in a modally blocking dialog or
	 * about to be.
	 */
	public boolean isApplicationInOrEnteringDifferentModalDialog(Window parent) {
		// A modal dialog that has been opened but not yet dispatched shows up only as a pending
		// event. Checking the queue covers "entering" as well as "in".
		AWTEvent event = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent(WindowEvent.WINDOW_OPENED);
		if (event == null)
			event = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent(WindowEvent.WINDOW_ACTIVATED);
		if (event != null && event.getSource() != parent &&
				event.getSource() instanceof Dialog &&
				((Dialog)event.getSource()).getModalityType() == Dialog.ModalityType.APPLICATION_MODAL) {
			return true;
		}
		synchronized (this) {
			// Dialogs leave the set only on WINDOW_CLOSED, so a hidden dialog can still be
			// present. isVisible filters it out.
			for (Dialog dialog: dialogs)
				if (dialog.getModalityType() == Dialog.ModalityType.APPLICATION_MODAL && dialog.isVisible() && dialog != parent)
				return true;
		}
		return false;
	}

	/**
	 * @return an array of dialogs owned by the system.
	 */
	synchronized public Dialog[] getDialogs() {
		// Returns a snapshot taken under the lock, so callers can iterate it without holding the
		// lock.
		return dialogs.toArray(new Dialog[dialogs.size()]);
	}

	static {
		// This static block runs after sInstance is assigned because static initializers run in
		// textual order, so moving it above that field would leave sInstance null here.
		Toolkit.getDefaultToolkit().addAWTEventListener(sInstance.getListener(), AWTEvent.WINDOW_EVENT_MASK);
	}

}
