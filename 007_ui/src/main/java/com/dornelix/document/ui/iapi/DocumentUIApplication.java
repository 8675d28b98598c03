package com.dornelix.document.ui.iapi;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.core.iapi.DocumentApplication;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.document.ui.api.IExceptionHandler;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentCloseHandler;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.file.FilePreferences;
import com.dornelix.document.ui.iapi.inspector.InspectorFrame;
import com.dornelix.document.ui.internal.AutoSaveRecoveryDialog;
import com.dornelix.document.ui.internal.RecentFilesManager;
import com.dornelix.document.ui.internal.StartupUIUserDelegate;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.BugReporter;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.DoubleWeakHashMap;
import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.preferences.IHasPreferences;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.privilege.PrivilegedBlock;
import com.dornelix.general.core.iapi.progress.NullProgressManager;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.FileUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.print.SubxPrintPreviewPane;
import com.dornelix.general.ui.iapi.role.SessionEventQueue;
import com.dornelix.general.ui.iapi.swing.SubxFileChooser;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Skeleton application for document models.
 * <P>
 * This class mediates between the document GUI and the
 * DocumentApplication. Initialize it with a
 * DocumentApplication, and this class assumes GUI duties, while the application
 * deals with documents in a non-gui manner.
 * 
 */
public abstract class DocumentUIApplication extends WindowAdapter implements
		BugReporter.ExceptionReportContributor, IHasPreferences,
		XInternalDocumentApplicationUI {
	/**
	 * Collects the outcome of several asynchronous closes. It starts true and stays true only
	 * while every reported close succeeds.
	 */
	private static class DocumentCloser implements IAsyncCallback<Boolean> {
		@Override
		public void exception(final Exception e) throws Exception {
			// An exception from any close counts as a failure.
			this.success = false;
		}

		@Override
		public void success(final Boolean value) {
			// The Boolean is unboxed here, so a null result throws a NullPointerException.
			this.success &= value;
		}

		boolean success = true;
	}

	/**
	 * Callback for close multiple documents on restart.
	 */
	private class RestartCallback extends AbstractAsyncCallback<Boolean> {
		@Override
		public void success(final Boolean value) {
			// A refused close vetoes the restart, but the count still drops so the last callback
			// decides.
			if (!value) {
				this.success = false;
			}
			--this.count;
			if (this.count == 0) {
				// closeCanceled is set by windowClosing when a close request only dismissed a
				// print preview, and it blocks the restart as well. A blocked restart returns the
				// status to running, so exit or restart can be requested again.
				if (this.success && !DocumentUIApplication.this.closeCanceled) {
					DocumentUIApplication.this.applicationStatus = DocumentUIApplication.cShutDown;
					// New arguments come first, then the absolute paths of documents that had
					// files, so the restarted process reopens them.
					DocumentUIApplication.this.restart(this.args
							.toArray(new String[this.args.size()]));
					if (ApplicationLauncher.instance() != null) {
						ApplicationLauncher.instance().stop();
					}
				} else {
					DocumentUIApplication.this.applicationStatus = DocumentUIApplication.cRunning;
				}
			}
		}

		boolean success = true;
		List<String> args;
		int count;

		RestartCallback(final String[] newArgs, final int documentCount,
				final List<String> files) {
			this.count = documentCount;
			this.args = new ArrayList<String>();
			// A null newArgs contributes nothing; the file paths are always appended after the
			// arguments.
			if (newArgs != null) {
				for (final String arg : newArgs) {
					this.args.add(arg);

				}
			}

			this.args.addAll(files);
		}
	}

	/**
	 * Callback for close multiple documents on exit.
	 */
	private class ShutDowner extends AbstractAsyncCallback<Boolean> {
		@Override
		public void success(final Boolean value) {
			if (!value) {
				this.quit = false;
			}
			--this.count;
			if (this.count == 0) {
				// After the last close has reported, the exit proceeds as in the forced path if
				// every close agreed. If any close was refused, the status returns to running so
				// exit can be requested again.
				if (this.quit) {
					DocumentUIApplication.this.documentApplication
							.notifyWillExit();
					if (DocumentUIApplication.this.willExit()) {
						DocumentUIApplication.this.shutdown();
					}
				} else {
					DocumentUIApplication.this.applicationStatus = DocumentUIApplication.cRunning;
				}
			}
		}

		int count;
		boolean quit = true;

		/**
		 * count must equal the number of closeDocument callbacks that will arrive, or the final
		 * step never runs.
		 */
		ShutDowner(final int count) {
			this.count = count;
		}
	}

	/** logger */
	private static final Logger sLogger = Logger
			.getLogger("com.dornelix.document.ui.DocumentUIApplication");

	/**
	 * ui close handler.
	 */
	protected XDocumentCloseHandler closeHandler = new DefaultCloseHandler();

	/** document application */
	protected XDocumentApplication<?> documentApplication;

	/** context */
	protected String menuName = "window";

	/** silent flag */
	protected boolean silent = true;

	/** indirect notifier */
	protected IndirectNotifier notifier = new IndirectNotifier();

	/**
	 * List of open XDocumentFrame objects.
	 */
	protected ArrayList<XDocumentFrame> openDocumentFrames = new ArrayList<XDocumentFrame>();

	/** recent files */
	private ArrayList<File> recentFiles = null;

	/**
	 * JFileChooser that will be reused.
	 */
	protected JFileChooser openChooser = null;

	/**
	 * JFileChooser that will be reused.
	 */
	protected JFileChooser saveChooser = null;

	/**
	 * Currently active document.
	 */
	protected XDocumentFrame activeDocument;

	/**
	 * First created document, for replacing when a document is read as a
	 * parameter.
	 */
	protected XDocumentFrame firstDocument;

	/**
	 * last active doc
	 */
	protected XDocumentFrame lastActiveDocument;

	/**
	 * List of IExceptionHandler objects.
	 */
	protected List<IExceptionHandler> handlers = new ArrayList<IExceptionHandler>();

	/** doc management */
	protected boolean autoCloseFirstDocument = false;

	/** update flag */
	protected boolean updateOnNextExit = false;

	/** update flag. */
	protected boolean updateAutomatically = false;

	/** close canceled boolean */
	protected boolean closeCanceled = false;

	/** Set to true if we should show the auto recovery dialog */
	private boolean showAutoRecovery = false;

	/**
	 * running? Begin with not started, move to running, then shuttingDown,
	 * finally shut down.
	 */
	protected int applicationStatus = cShutDown;

	/** shut down status */
	public static int cShutDown = -1;

	/** shutting down status */
	public static int cShuttingDown = 0;

	/** starting up status */
	public static int cStarting = 1;

	/** running status */
	public static int cRunning = 2;

	/**
	 * Maximum size of recent files, ready to be overidden by listening
	 * implementations.
	 */
	protected static int sMaxRecentFileCount = 4;

	/**
	 * flag for showing recent files
	 */
	protected boolean showRecentFiles;

	/** List of strings that will be filtered fro the Recent files list. */
	protected List<String> recentFilesFilter;

	/**
	 * Root element identifier; followed by an index.
	 */
	private static final String sRecentFilesTagRoot = "RecentFile";

	/**
	 * Key identifying the recent files count.
	 */
	public static final String cRecentFilesKey = "RecentFiles";

	/** show recent files key */
	public static final String cShowRecentFilesKey = "ShowRecentFiles";

	/** time the application was started */
	long startTime;

	/**
	 * Constructor.
	 */
	public DocumentUIApplication() {
		this(null);
	}

	/**
	 * Constructor.
	 * 
	 * @param application
	 *            application delegate.
	 */
	public DocumentUIApplication(final XDocumentApplication<?> application) {
		if (application == null) {
			// createDocumentApplication runs from this superclass constructor, before the
			// subclass's own field initializers and constructor body, so an override cannot rely
			// on the subclass's instance fields being set.
			this.documentApplication = this.createDocumentApplication();
		} else {
			this.documentApplication = application;
		}
		// The listener field's initializer has already run before this constructor body, so it is
		// non-null here. The document application must be assigned first, since the listener is
		// attached to it.
		this.documentApplication.addListener(this.listener);
		DocumentUIApplication.registerInstance(this);
		Thread.currentThread().setContextClassLoader(
				this.getClass().getClassLoader());
		// Uncaught exceptions of the AWT event thread go to ExceptionDirector's handle(Throwable);
		// those of other threads are printed as without a handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, t) -> {
			if (EventQueue.isDispatchThread()) {
				new ExceptionDirector().handle(t);
			} else {
				System.err.print("Exception in thread \"" + thread.getName() + "\" ");
				t.printStackTrace();
			}
		});
		// The session queue is pushed from the constructor, so every event dispatched afterwards
		// passes through it.
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.push(new SessionEventQueue());
	}

	/**
	 * @return a new DocumentApplication instance for this application
	 */
	protected abstract XDocumentApplication<?> createDocumentApplication();

	/**
	 * window logging
	 * 
	 * @param e
	 *            window event.
	 */
	@Override
	public void windowOpened(final WindowEvent e) {
		sLogger.log(Level.cDebug, "WINDOW OPENED {0}",
				ObjectUtilities.shortName(e.getWindow()));
		// The first document frame to open becomes active when none is.
		if ((e.getSource() instanceof XDocumentFrame)
				&& (this.activeDocument == null)) {
			this.setActiveDocument((XDocumentFrame) e.getSource());
		}
		// Recovery is deferred until a window opens, because its dialog is parented on the active
		// document's frame.
		if (this.showAutoRecovery) {
			this.doAutoRecovery();
		}
		if (Platform.isOSX()) {
			// Once any window opens on OSX, the placeholder menu-bar frame is disposed.
			this.hideOSXNoFrameMenuBar();
		}

		if (e.getSource() instanceof XDocumentFrame) {
			final XDocumentApplicationUI.Listener[] listeners = this.notifier
					.getListenerArray(XDocumentApplicationUI.Listener.class);
			for (final XDocumentApplicationUI.Listener listener : listeners) {
				listener.uiApplicationDocumentOpened(this,
						(XDocumentFrame) e.getSource());
			}
		}
	}

	/**
	 * Window close event.
	 * 
	 * @param e
	 *            a <code>WindowEvent</code> value
	 */
	@Override
	public void windowClosing(final WindowEvent e) {
		// While a print preview is showing, a close request only dismisses the preview.
		// closeCanceled tells windowClosed to skip document bookkeeping for this one close.
		this.closeCanceled = SubxPrintContext.isPrintPreview();
		if (this.closeCanceled) {
			final SubxPrintPreviewPane comp = (SubxPrintPreviewPane) SubxPrintContext
					.getPreview();
			if (comp != null) {
				comp.closePrintPreview();
			}
		} else if (e.getWindow() instanceof XDocumentFrame) {
			// A frame without a model has nothing to close through the handler.
			if (((XDocumentFrame) e.getWindow()).getDocument() != null) {
				this.closeHandler.closeDocument((XDocumentFrame) e.getWindow());
			}
		}
	}

	/**
	 * Window close event.
	 * 
	 * @param e
	 *            a <code>WindowEvent</code> value
	 */
	@Override
	public void windowClosed(final WindowEvent e) {
		sLogger.log(Level.cDebug, "WINDOW CLOSED {0}",
				ObjectUtilities.shortName(e.getWindow()));
		if (e.getSource() instanceof XDocumentFrame) {
			// Consumes the flag that windowClosing set for this one close.
			if (this.closeCanceled) {
				this.closeCanceled = false;
			} else {
				if (this.getActiveDocument() == e.getWindow()) {
					this.setActiveDocument(null);
				}
				// documentDidClose has already dropped this frame from openDocumentFrames. When no
				// frames remain, the application exits on non-OSX platforms and keeps running with
				// the menu-bar frame on OSX.
				if (this.openDocumentFrames.size() == 0) {
					this.lastDocumentClosed();

				} else {
					if (Platform.isOSX()) {
						// On OSX, focus goes to the most recently added remaining frame.
						final XDocumentFrame frame = this.openDocumentFrames
								.get(this.openDocumentFrames.size() - 1);
						frame.toFront();
					}
				}

				// Listeners hear about the close only when it was a real document close, not a
				// dismissed preview.
				final XDocumentApplicationUI.Listener[] listeners = this.notifier
						.getListenerArray(XDocumentApplicationUI.Listener.class);
				for (final XDocumentApplicationUI.Listener listener : listeners) {
					listener.uiApplicationDocumentClosed(this,
							(XDocumentFrame) e.getSource());
				}
			}
		}
	}

	/**
	 * window logging
	 * 
	 * @param e
	 *            the window event.
	 */
	@Override
	public void windowDeactivated(final WindowEvent e) {
		sLogger.log(Level.cDebug, "WINDOW DEACTIVATED {0}",
				ObjectUtilities.shortName(e.getWindow()));
		if (e.getWindow() instanceof XDocumentFrame) {
			if ((this.activeDocument != null) && (e.getWindow() != this.activeDocument)) {
				sLogger.log(Level.cDebug,
						"Active document out of whack - {0} != {1}",
						this.activeDocument, e.getWindow());
			}
			// A null opposite window means focus left the application. Moving to another document
			// frame or out of the application deactivates this document. Moving to an inspector
			// keeps it active with inspectors shown. Moving to any other window keeps it active
			// but hides the inspectors.
			if ((e.getOppositeWindow() == null)
					|| (e.getOppositeWindow() instanceof XDocumentFrame)) {
				this.deactivateDocument((XDocumentFrame) e.getWindow());
			} else {
				if (!(e.getOppositeWindow() instanceof InspectorFrame)) {
					final XInternalDocumentApplicationUI.Listener[] listeners = this.notifier
							.getListenerArray(XInternalDocumentApplicationUI.Listener.class);        			
					for (final XInternalDocumentApplicationUI.Listener listener : listeners) {
						listener.uiApplicationHideInspectors(this);
					}
				}
			}
		}
		
		// Application deactivation is reported only when focus leaves the application. On OSX, a
		// window reported as its own opposite also counts.
		if ((e.getOppositeWindow() == null)
				|| (Platform.isOSX() && (e.getOppositeWindow() == e.getWindow()))) {
			final XDocumentApplicationUI.Listener[] listeners = this.notifier
					.getListenerArray(XDocumentApplicationUI.Listener.class);
			for (final XDocumentApplicationUI.Listener listener : listeners) {
				listener.uiApplicationDeactivated(this);
			}
		}
	}

	/**
	 * @param document
	 */
	protected void activateDocument(final XDocumentFrame document) {
		this.setActiveDocument(document);

		final XDocumentApplicationUI.Listener[] listeners = this.notifier
				.getListenerArray(XDocumentApplicationUI.Listener.class);
		for (final XDocumentApplicationUI.Listener listener : listeners) {
			listener.uiApplicationDocumentActivated(this, document);
		}

	}

	/**
	 * @param document
	 */
	protected void deactivateDocument(final XDocumentFrame document) {

		final XDocumentApplicationUI.Listener[] listeners = this.notifier
				.getListenerArray(XDocumentApplicationUI.Listener.class);
		for (final XDocumentApplicationUI.Listener listener : listeners) {
			listener.uiApplicationDocumentDeactivated(this, document);
		}
		this.setActiveDocument(null);
	}

	/**
	 * window logging
	 * 
	 * @param e
	 *            the window event.
	 */
	@Override
	public void windowActivated(final WindowEvent e) {
		sLogger.log(Level.cDebug, "WINDOW ACTIVATED {0}",
				ObjectUtilities.shortName(e.getWindow()));
		if (e.getWindow() instanceof XDocumentFrame) {
			// Application activation follows the same rule as deactivation: focus came from
			// outside, or on OSX the window is its own opposite.
			if ((e.getOppositeWindow() == null)
					|| (Platform.isOSX() && (e.getOppositeWindow() == e
							.getWindow()))) {
				final XDocumentApplicationUI.Listener[] listeners = this.notifier
						.getListenerArray(XDocumentApplicationUI.Listener.class);
				for (final XDocumentApplicationUI.Listener listener : listeners) {
					listener.uiApplicationActivated(this);
				}
			}

			// Reactivating the document that is already active only brings back its inspectors.
			// Any other document is activated only if it is visible.
			if (e.getWindow() == this.getActiveDocument()) {
				final XInternalDocumentApplicationUI.Listener[] listeners = this.notifier
						.getListenerArray(XInternalDocumentApplicationUI.Listener.class);
				for (final XInternalDocumentApplicationUI.Listener listener : listeners) {
					listener.uiApplicationShowInspectors(this);
				}
			} else {
				if (e.getWindow().isVisible()) {
					this.activateDocument((XDocumentFrame) e.getWindow());
				}
			}
		}
	}

	/**
	 * Set the active document.
	 */
	protected void setActiveDocument(final XDocumentFrame doc) {
		this.activeDocument = doc;
		sLogger.log(Level.cDebug, "SETTING Active Document to {0}",
				ObjectUtilities.shortName(this.activeDocument));
		if (this.activeDocument != null) {
			this.lastActiveDocument = this.activeDocument;

			// The document application's user delegate always follows the active frame. Frames
			// passed here must be DocumentFrame instances, or the cast throws ClassCastException.
			this.internalGetDocumentApplication().setUserDelegate(
					((DocumentFrame) this.activeDocument)
							.createUserDelegate());
			((DocumentFrame) this.activeDocument).activate();
		} else {
			// With no active document, the delegate falls back to the last active frame if it is
			// still open. Otherwise it uses the first open frame, and with no frames a
			// StartupUIUserDelegate, so prompts still have a target.
			if ((this.lastActiveDocument == null)
					|| !this.openDocumentFrames.contains(this.lastActiveDocument)) {
				if (this.openDocumentFrames.size() > 0) {
					this.lastActiveDocument = this.openDocumentFrames.get(0);

				} else {
					this.lastActiveDocument = null;
				}
				sLogger.log(Level.cDebug,
						"SETTING ACTIVE TO NULL: LAST ACTIVE = {0}",
						ObjectUtilities.shortName(this.lastActiveDocument));
			}
			if (this.lastActiveDocument != null) {
				this.internalGetDocumentApplication().setUserDelegate(
						((DocumentFrame) this.lastActiveDocument)
								.createUserDelegate());
			} else {
				// nobody... need to give a different user delegate.
				this.internalGetDocumentApplication().setUserDelegate(
						new StartupUIUserDelegate());
			}
		}
		sLogger.log(Level.cDebug, "SETTING Last Active Document to {0}",
				ObjectUtilities.shortName(this.lastActiveDocument));
	}

	/**
	 * @return the last active doc window; good for ensuring that null exceptions
	 *         don't make it back to a disappearing app.
	 */
	@Override
	public XDocumentFrame getLastActiveDocument() {
		return this.lastActiveDocument;
	}

	/**
	 * @return the currently activated doc
	 */
	@Override
	public JFrame getActiveDocument() {
		return this.activeDocument != null ? this.activeDocument
				.getFrame() : null;
	}

	/**
	 * @return the parent frame for the currently activated doc
	 */
	protected Frame getActiveDocumentParentFrame() {
		if (this.activeDocument != null) {
			return this.activeDocument.getFrame();
		}
		return null;
	}

	/**
	 * @return a correctly typed pointer
	 */
	@SuppressWarnings("unchecked")
	protected DocumentApplication<?> internalGetDocumentApplication() {
		return (DocumentApplication) this.documentApplication;
	}

	/**
	 * lastDocumentClosed notifies whether we are going to exit
	 */
	protected void lastDocumentClosed() {
		if (!Platform.isOSX()) {
			this.exit(false, false);
		} else {
			// set up the app controller frame!
			this.showOSXNoFrameMenuBar();
		}
	}

	/**
	 * Exit this session, shutting down virtual machine unless embedded.
	 */
	public void exit(final boolean force) {
		this.exit(force, true);
	}
	
	@Override
	public boolean closeAll(final boolean force) {
		final DocumentCloser callback = new DocumentCloser();
		// The list is copied first because closing a document removes it from the open documents
		// collection while the loop runs.
		for (final XDocument document : CollectionUtilities.createArrayList(this.documentApplication
				.getOpenDocuments())) {
			final XDocumentFrame frame = this.getUIForDocument(document, false);
			if (frame != null) {
				frame.closeDocument(force, callback);
			}
		}
		// Returns the flag as it stands when the loop ends, so it covers only the callbacks
		// delivered by then. Any false result or exception clears it.
		return callback.success;
    }

	/**
	 * Exit this session, shutting down virtual machine unless embedded.
	 * 
	 * @param force
	 *            true if you know what you're doing.
	 * @param closeOpenDocs
	 *            true if open docs should be closed with appropraite callbacks.
	 */
	protected void exit(final boolean force, final boolean closeOpenDocs) {
		// Status values are ordered cShutDown < cShuttingDown < cStarting < cRunning, so this
		// passes only while starting or running. A second exit request during shutdown is ignored.
		if (this.applicationStatus > DocumentUIApplication.cShuttingDown) {
			this.applicationStatus = DocumentUIApplication.cShuttingDown;
			// An unforced exit with documents open closes each one through its frame, and
			// ShutDowner finishes or cancels the exit once every close has reported. A forced exit
			// closes everything directly without asking.
			if (!force && closeOpenDocs
					&& this.documentApplication.getOpenDocumentCount() > 0) {
				final ShutDowner callback = new ShutDowner(
						this.documentApplication.getOpenDocumentCount());
				for (final XDocument document : CollectionUtilities
						.createArrayList(this.documentApplication
								.getOpenDocuments())) {
					final XDocumentFrame frame = this.getUIForDocument(
							document, false);
					if (frame != null) {
						frame.closeDocument(callback);
					} else {
						callback.success(Boolean.TRUE);
					}
				}
			} else {
				if (closeOpenDocs
						&& (this.documentApplication.getOpenDocumentCount() > 0)) {
					this.documentApplication.closeAllDocuments();
				}
				this.documentApplication.notifyWillExit();
				if (this.willExit()) {
					this.shutdown();
				}
			}
		}
	}

	/**
	 * shut down system.
	 */
	protected void shutdown() {
		// This guard makes shutdown act once; the launcher is stopped only on the first call.
		if (this.applicationStatus > DocumentUIApplication.cShutDown) {
			this.applicationStatus = DocumentUIApplication.cShutDown;
			if (ApplicationLauncher.instance() != null) {
				ApplicationLauncher.instance().stop();
			}
		}
	}

	/**
	 * @return true after cleaning up always.
	 */
	protected boolean willExit() {

		return true;
	}
	
	/**
	 * Restart the virtual machine, with an optional array of string command
	 * arguments.
	 * 
	 * @param cmdArgs
	 *            Additional arguments to pass to client app
	 */
	public void doRestart(final String[] cmdArgs) {
		if (this.applicationStatus > DocumentUIApplication.cShuttingDown) {
			this.applicationStatus = DocumentUIApplication.cShuttingDown;
			// Paths are captured before closing because the documents are gone afterwards.
			// Documents never saved to a file are not carried over.
			final ArrayList<String> files = new ArrayList<String>();
			for (final XDocument doc : this.documentApplication
					.getOpenDocuments()) {
				if (doc.getFile() != null) {
					files.add(doc.getFile().getAbsolutePath());
				}
			}
			
			// With nothing to close, the restart happens at once and the virtual machine exits.
			if (this.documentApplication.getOpenDocumentCount() == 0) {
				this.doRestartNow(cmdArgs);
				return;
			}
			
			final RestartCallback callback = new RestartCallback(cmdArgs,
					this.documentApplication.getOpenDocumentCount(), files);
			for (final XDocument document : CollectionUtilities
					.createArrayList(this.documentApplication.getOpenDocuments())) {
				// create is true so that every open document has a frame to run its close.
				final XDocumentFrame frame = this.getUIForDocument(document, true);
				frame.closeDocument(callback);
			}
			
		}
	}

	/**
	 * @param cmdArgs
	 */
	private void doRestartNow(String[] cmdArgs) {
		this.applicationStatus = DocumentUIApplication.cShutDown;
		if (cmdArgs == null) {
			// Normalizes null so that restart always receives an array.
			cmdArgs = new String[0];
		}
		this.restart(cmdArgs);
		// restart must have started the replacement before returning, since the virtual machine
		// exits right after.
		System.exit(0);
	}

	/**
	 * Restart the virtual machine, with an optional array of string command
	 * arguments.
	 * 
	 * @param args
	 *            Additional arguments to pass to client app
	 */
	protected abstract void restart(final String[] args);

    public boolean addListener(final IListener l) {
        return this.notifier.addListener(l);
    }

    public boolean removeListener(final IListener l) {
        return this.notifier.removeListener(l);
    }

    /**
     * JFileChooser used from various points in the program. Uses preset filters
     * etc and can be used mupltiple times on the same or different documents
     * without need for the programmer to init the file chooser.
     * 
     * @return a JFileChooser
     */
    public JFileChooser openChooser() {
        AccessController.doPrivileged(new PrivilegedBlock() {
        	@Override
	        protected void perform() {
                // The chooser is built once with the document path, the openable filters and the
                // preselected filter. Later calls only clear the previous selection, using null on
                // OSX and an empty File elsewhere.
                if (DocumentUIApplication.this.openChooser == null) {
                    DocumentUIApplication.this.openChooser = SubxFileChooser.create(DocumentUIApplication.this.documentApplication.getDocumentPath());
                    for (final FileFilter filter : DocumentUIApplication.this.documentApplication.getOpenableFileFilters()) {
                    	DocumentUIApplication.this.openChooser.addChoosableFileFilter(filter);
                    }
                    DocumentUIApplication.this.openChooser.setFileFilter(DocumentUIApplication.this.preSelectedOpenFileFilter());
                } else {
                    if (Platform.isOSX()) {
                    	DocumentUIApplication.this.openChooser.setSelectedFile(null);
                    } else {
                    	DocumentUIApplication.this.openChooser.setSelectedFile(new File("")); // reset
                    }
                }
            }
        });
        return this.openChooser;
    }

    /**
     * JFileChooser used from various points in the program. Uses preset filters
     * etc and can be used mupltiple times on the same or different documents
     * without need for the programmer to init the file chooser.
     * 
     * @return a JFileChooser
     */
    public JFileChooser saveChooser() {
        AccessController.doPrivileged(new PrivilegedBlock() {
        	@Override
	        protected void perform() {
                if (DocumentUIApplication.this.saveChooser == null) {
                    DocumentUIApplication.this.saveChooser = SubxFileChooser.create(DocumentUIApplication.this.documentApplication.getDocumentPath());
                    for (final FileFilter filter : DocumentUIApplication.this.saveableFileFilters()) {
                    	DocumentUIApplication.this.saveChooser.addChoosableFileFilter(filter);
                    }
                    DocumentUIApplication.this.saveChooser.setFileFilter(DocumentUIApplication.this.preSelectedSaveFileFilter());
                } else {
                    // On OSX the save chooser keeps its previous selection; elsewhere the
                    // selection is cleared.
                    if (!Platform.isOSX()) {
                    	DocumentUIApplication.this.saveChooser.setSelectedFile(new File("")); // reset
                    }
                }
            }
        });
        return this.saveChooser;
    }

    /**
     * Actually start up the application, first calling willLaunch() and then
     * creating documents for file names found in the list.
     * 
     * @param args
     *        arguments.
     */
    public void run(final List<String> args) {
        this.startTime = System.currentTimeMillis();
        final int length = args.size();
        // args must be a mutable list. "-pdelaunch" is removed only when it comes first.
        if ((length > 0) && "-pdelaunch".equals(args.get(0))) {
        	args.remove(0);
        }
                
        // Silent mode is decided from the first remaining argument, ignoring case.
        this.silent = (args.size() >= 1)
                && ("-silent".equalsIgnoreCase(args.get(0)) || "-embedding".equalsIgnoreCase(args.get(0)));        
        if (sLogger.isLoggable(Level.cDebug)) {
            String text = "Arguments:";
            for (final String arg : args) {
            	text += "   " + arg;
            }
            sLogger.log(Level.cDebug, text);
        }
        // During willLaunch and processArguments the status is cStarting, which still lets exit
        // proceed.
        this.applicationStatus = DocumentUIApplication.cStarting;
        this.willLaunch(args, this.silent);
        this.processArguments(args);
        if (!this.silent) {
            // An untitled document is created only when no document is open after the arguments
            // are processed. autoCloseFirstDocument lets DocumentOpener close that placeholder
            // once a real document arrives.
            if (this.shouldCreateInitialDocument()) {
                if (this.documentApplication.getOpenDocuments().size() == 0) {
                	this.autoCloseFirstDocument = true;
                	this.createDocument();
                }
            }            
            
        }
        this.applicationStatus = DocumentUIApplication.cRunning;
        this.didLaunch(args, this.silent);
        if (this.silent) {
            sLogger.log(Level.cDebug, "Ready for action.");            
            try {
				// In silent mode the launching thread is held for 60000 ms, one minute. An
				// interrupt only ends the wait early.
				Thread.sleep(60000);
			} catch (final Exception e) {
			}
        }
    }

    /**
     * @return false if we have passed in documents to open, despite application
     * properties to the contrary.
     */
    protected boolean shouldCreateInitialDocument() {
        return true;
    }

    /**
     * Process arguments from main.
     * 
     * @param arguments
     *        a List of String objects.
     */
    protected void processArguments(final List<String> arguments) {
        sLogger.log(Level.cDebug, "Arguments size {0}", arguments.size());
        // Any argument starting with "-" other than "-o" is taken as an option whose value is the
        // next argument, and both are skipped. "-o" alone is skipped and the argument after it is
        // opened. For ["-x", "v", "a.doc"] and for ["-o", "a.doc"] only "a.doc" is opened. For
        // ["-silent", "a.doc"] nothing is opened, because "-silent" is still in the list.
        for (int ct = 0; ct < arguments.size(); ct++) {
            String arg = arguments.get(ct);
            sLogger.log(Level.cDebug, "    Argument: {0}", arg);
            // Surrounding double quotes are stripped before the option test.
            if (arg.startsWith("\"") && arg.endsWith("\"")) {
                arg = arg.substring(1, arg.length() - 1);
            }
            if (arg.startsWith("-") && !arg.equals("-o")) {
                ct++;
            } else if (!arg.equals("-o")) {
            	this.openDocument(arg);
            }
        }
    }

    private transient PropertyChangeListener[] listenersToRemove = null;

    /**
     * Operates much like JFileChooser#showSaveDialog(Component) except that it
     * checks for file extension.
     * 
     * @param frame
     *        the frame we are saving for.
     * @param oldFile
     *        the file to start with.
     * @param fileChooserListeners
     *        array of propert change listeners to add.
     * @return the file to save to, or null if the user canceled.
     */
    public File runSaveAsDialog(final XDocumentFrame frame, final File oldFile,
            final PropertyChangeListener... fileChooserListeners) {
        return AccessController.doPrivileged(new PrivilegedAction<File>() {
        	public File run() {

                File old = oldFile;
                final JFileChooser chooser = DocumentUIApplication.this.saveChooser();
                // On OSX with no previous file, the document name in the current directory is
                // proposed, so the dialog opens with a name filled in.
                if ((old == null) && Platform.isOSX()) {
                    old = new File(chooser.getCurrentDirectory(), frame
                            .getDocumentName());
                }
                if (old != null) {
                    chooser.setSelectedFile(old);
                    // Preselects the first saveable filter that accepts the old file. If none
                    // does, the current filter stays.
                    final FileFilter filter = DocumentUIApplication.this.fileFilterForFile(DocumentUIApplication.this.saveableFileFilters(), old);
                    if (filter != null) {
                        chooser.setFileFilter(filter);
                    }
                }
                chooser
                        .setApproveButtonText(old == null ? Messages
                                .getString("DocumentUIApplication0") : //$NON-NLS-1$
                                Messages.
                                getString("DocumentUIApplication1")); //$NON-NLS-1$
                // Listeners are attached only when none are pending. Retries made by the recursive
                // calls below pass no listeners. The first call's listeners therefore stay
                // attached across retries and are removed by whichever call reaches
                // cleanUpAndReturn first. The outer calls then return that result unchanged.
                if ((DocumentUIApplication.this.listenersToRemove == null) && (fileChooserListeners != null)
                        && (fileChooserListeners.length != 0)) {
                    DocumentUIApplication.this.listenersToRemove = fileChooserListeners;
                    for (final PropertyChangeListener listener : fileChooserListeners) {
                        chooser.addPropertyChangeListener(listener);
                    }
                }
                // 0 is JFileChooser.APPROVE_OPTION.
                if (UIUtilities.showFileChooser(chooser,
                		JFileChooser.SAVE_DIALOG, frame.getFrame()) == 0) {
                    File file = chooser.getSelectedFile();
                    final FileFilter filter = chooser.getFileFilter();
                    file = DocumentUIApplication.this.verifyExtension(file, filter);

                    // An existing target needs confirmation, and declining reopens the dialog.
                    // Confirming is still refused, returning null, when another open document
                    // already uses that file.
                    if ((file != null) && AccessController.doPrivileged(new FileExists(file))) {
                        String message = Printf.format(Messages
                                .getString("DocumentUIApplication2"), //$NON-NLS-1$
                                new Object[] { file.getName() });
                        int option = JOptionPane
                                .showConfirmDialog(
                                		DocumentUIApplication.this.getActiveDocumentParentFrame(),
                                		message,
                                		Messages
                                        .getString("DocumentUIApplication4"), //$NON-NLS-1$
                                        JOptionPane.YES_NO_OPTION);
                        if (option != JOptionPane.YES_OPTION) {
                            return DocumentUIApplication.this.runSaveAsDialog(frame, old);
                        } else {
                            final XDocumentFrame doc = DocumentUIApplication.this.getOpenDocument(file);
                            if ((frame != doc) && (doc != null)) {
                                message = Printf
                                        .format(
                                                Messages
                                                        .getString("DocumentUIApplication5"), //$NON-NLS-1$
                                                new Object[] { file.getName() });
                                JOptionPane
                                        .showMessageDialog(
                                                frame.getFrame(),
                                                message,
                                                Messages
                                                        .getString("DocumentUIApplication7"), //$NON-NLS-1$
                                                JOptionPane.WARNING_MESSAGE);
                                return cleanUpAndReturn(chooser, null);
                                
                            }
                                
                        }

                    }
                    // The filter's extension is appended when the name does not already end with
                    // it. An empty extension leaves the name alone.
                    final FileFilter fileFilter = chooser.getFileFilter();

                    if ((Object) fileFilter instanceof AbstractSubxFileFilter) {
                        final String extension = ((AbstractSubxFileFilter) (Object) fileFilter)
                                .getExtension();
                        if (!((extension.length() <= 0) || file.getName()
                                .endsWith(extension))) {
                            file = new File(file.getPath() + extension);
                        }
                    }

                    // An overwritten file already exists, so only new names are validated.
                    if (AccessController.doPrivileged(new FileExists(file))) {
			            
                    } else { // Validate the filename unless it's an overwrite
                        // (should already be a valid file)
			            // Message differs by type of error, provide appropriate error message
			            final int validFile = DocumentUIApplication.getIsValidFile(file);
                        // An invalid name or a missing parent directory shows a warning and
                        // reopens the dialog. sNullFile is not treated as invalid here.
                        if ((validFile == DocumentUIApplication.sInvalidDir)
                                || (validFile == DocumentUIApplication.sInvalidName)) {
                            String message;
                            if (validFile == DocumentUIApplication.sInvalidName) {
                                message = Printf
                                        .format(
                                                Messages
                                                        .getString("DocumentUIApplication8"), //$NON-NLS-1$
                                                new Object[] { file.getName() });
                            } else {
                                message = Printf
                                        .format(
                                                Messages
                                                        .getString("DocumentUIApplication9"), //$NON-NLS-1$
                                                new Object[] { file.getParent() });
                            }
                            JOptionPane
                                    .showMessageDialog(
                                            frame.getFrame(),
                                            message,
                                            Messages
                                                    .getString("DocumentUIApplication11"), //$NON-NLS-1$
                                            JOptionPane.WARNING_MESSAGE);
                            return DocumentUIApplication.this.runSaveAsDialog(frame, old);
                        }
                    }

                    return cleanUpAndReturn(chooser, file);

                }
                
                return cleanUpAndReturn(chooser, null);
                
            }
        	
        	/**
        	 * @param chooser
        	 * @param returnValue
        	 */
        	private File cleanUpAndReturn(JFileChooser chooser, File returnValue) {
        		if (DocumentUIApplication.this.listenersToRemove != null) {
                    for (final PropertyChangeListener listener : DocumentUIApplication.this.listenersToRemove) {
                        chooser.removePropertyChangeListener(listener);
                    }
                    DocumentUIApplication.this.listenersToRemove = null;
                    return returnValue;
                }
        		return returnValue;
                                
        	}            
        });
    }
        
    /**
     * @param list list of file filters
     * @param old file to check
     * @return filter that accepts old, or null.
     */
    protected FileFilter fileFilterForFile(final List<FileFilter> list, final File old) {
        // When several filters accept the file, list order decides.
        for (final FileFilter filter : list) {
            if (filter.accept(old)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * @param file
     *        file
     * @param filter
     *        filter
     * @return file with a correct extension
     */
    public File verifyExtension(File file, final FileFilter filter) {
        // Only AbstractSubxFileFilter filters can change the name; any other filter returns the
        // file unchanged.
        if ((Object) filter instanceof AbstractSubxFileFilter) {
            if (!((AbstractSubxFileFilter) (Object) filter).hasValidExtension(file)) {
                file = new File(file.getPath()
                        + ((AbstractSubxFileFilter) (Object) filter).getExtension());
            }

        }
        return file;
    }

    /**
     * Essentially a convenience method that asks appication info for the
     * windows.
     * 
     * @return the number of documents currently open.
     */
    @Override
    public int getOpenDocumentWindowCount() {
        return this.openDocumentFrames.size();
    }

    /**
     * @return the specified document frame.
     * @param ct
     *        index of the XDocumentFrame.
     */
    @Override
    public XDocumentFrame getOpenDocumentWindow(final int ct) {
        // An out-of-range index returns null instead of throwing.
        if ((ct < 0) || (ct >= this.getOpenDocumentWindowCount())) {
            return null;
        }
        return this.openDocumentFrames.get(ct);
    }

    /**
     * Create a new document in active memory.
     */
    @Override
    public void createDocument() {
    	this.documentApplication.createDocument();
    }

    /**
     * general purpose init routine
     */
    protected void warmUp() {
    	// nothing to do here; override in subclasses
    }
    
    /**
     * Map model -> frame.
     */
    Map<XDocument, XDocumentFrame>uis = new DoubleWeakHashMap();
    
    /**
     * @param model a document archive.
     * @param create true if we should create the thing if it does not already exist.
     * @return the frame corresponding to model, or null if not instantiated and create is false.
     */
    @Override
    public XDocumentFrame getUIForDocument(final XDocument model, final boolean create) {
    	// warmUp runs on every lookup, so overrides must tolerate repeated calls.
    	this.warmUp(); // this guy should be called at the very beginning of run!
    	XDocumentFrame frame = this.uis.get(model);
        if ((frame == null) && create) {
            // New frames are always built on the event dispatch thread.
            frame = UIUtilities.invokeInEventDispatchThread(new IOperation<XDocumentFrame>() {
            	public XDocumentFrame perform() {
            		final XDocumentFrame frame = CurrentSession.performInsecurely(new IOperation<XDocumentFrame>() {
	            		public XDocumentFrame perform() {
	            			final XDocumentFrame frame = createDocumentFrame();
	                        // The frame goes into the map before initUI, so a lookup for the same
	                        // model made during initialization finds this frame instead of
	                        // building a second one.
	                        DocumentUIApplication.this.uis.put(model, frame);
	                        try {
	                            frame.initUI(DocumentUIApplication.this, model);
	                            setupDocument(frame, model.isNew());
	                            return frame;
	                        } catch (final OperationCanceledException e) {
	                            model.closeDocument();
	                            throw e;
	                        }	                		
	            		}                		
	                });
	            	return frame;
            	}
            });
        } 
        return frame;
    }

    /**
     * Shows the document of the frame in a new frame where the frame was, as when it is opened; the
     * frame lets the document go and closes.
     * @param frame the frame of a document
     * @return the new frame
     */
    public XDocumentFrame replaceUIForDocument(final DocumentFrame frame) {
        final XDocument document = frame.getDocument();
        frame.setAutoSaveSettings(false, 0);
        frame.setVisible(false);
        this.uis.remove(document);
        this.documentDidClose(frame);
        frame.cleanupForClose();
        frame.dispose();
        final XDocumentFrame newFrame = this.getUIForDocument(document, true);
        newFrame.setBounds(frame.getBounds());
        newFrame.setVisible(true);
        return newFrame;
    }
    
    /**
     * Open a model from a file in active memory.
     * 
     * @param docPath
     *        path to the document.
     */
    protected void openDocument(final String docPath) {
        // Canonicalizing makes the same file named two ways count as one path. A path that does
        // not exist is ignored without any message.
        final File file = FileUtilities.getCanonicalFile(docPath);
        if (AccessController.doPrivileged(new FileExists(file))) {
        	boolean asNew = false;
        	// For template files the user chooses whether to open an untitled copy; such copies
        	// are opened without a lock.
        	if (file.getName().endsWith(this.documentApplication
                    .getTemplateFileExtension())) {
        		asNew = this.openAsNew(file.getName());
        	}
            this.documentApplication.openDocument(file, true, !asNew, false, asNew);
        }
    }
    

    /**
     * Opens a file.
     * @param file file to open
     * @param checkAutoSave true and autoSave files are checked for.
     * @param getLock true is lock file is to be used.
     */
    @Override
	public void openDocument(final File file, final boolean checkAutoSave,
			final boolean getLock) {
    	boolean asNew = false;
    	if ((file != null) && file.getName().endsWith(
                this.documentApplication.getTemplateFileExtension())) {
    		asNew = this.openAsNew(file.getName());
    	}
        this.openDocument(file, checkAutoSave, getLock && !asNew, asNew);
    }
    
    /**
     * 
     * Asks the user if the picked tempate should be opened as new (untitled).
     * @param fileName name of the file
     * @return true is yes, false if no.
     */
    private boolean openAsNew(final String fileName) {
        final String option0 = Messages.getString("DocumentUIApplication25"); //$NON-NLS-1$
        final String option1 = Messages.getString("DocumentUIApplication26"); //$NON-NLS-1$
        final String[] options = new String[] { option1, option0 };
        final String message = Printf.format(Messages.getString("DocumentUIApplication27"), //$NON-NLS-1$
        		new Object[] {fileName});
        final int result = JOptionPane.showOptionDialog(this.getActiveDocument(), message,
                Messages.getString("DocumentUIApplication28"), JOptionPane.YES_NO_OPTION, //$NON-NLS-1$
                JOptionPane.INFORMATION_MESSAGE, null, options, option1);
        // option1 is first in the array, so result 0 means open as new. Closing the dialog gives
        // -1, which means no.
        if (result == 0) {
            return true;
        }
        return false;
    }
    

	/**
	 * Open a model from a file in active memory.
	 * 
     * @param file
     *        file to open
     * @param checkAutoSave
     *        true and autoSave files are checked for.
     * @param getLock
     *        true is lock file is to be used.
     * @param asNew 
     * 		  true if the file is to be opened as a new document
	 */
	@Override
    @SuppressWarnings("unchecked")
	public void openDocument(final File file, final boolean checkAutoSave, final boolean getLock, final boolean asNew) {
		if (file == null) {
			this.createDocument();
		} else {
		    XDocumentFrame frame = null;
		    // Opening as new never reuses a frame for the same file. Otherwise an existing frame
		    // is brought forward instead of opening the file twice.
		    if(!asNew) {
		        frame = this.getOpenDocument(file);
		    }    
			if (frame == null) {
                AsyncUtilities.run(this.getActiveDocument(), Messages.getString("DocumentUIApplication21"), //$NON-NLS-1$
                        new AbstractAsyncTask<XDocument>(true) {
                    @Override
				    public XDocument run() throws Exception {
                       return DocumentUIApplication.this.documentApplication.openDocument(file, checkAutoSave, getLock, false, asNew);
					   
                    }

                    @Override
					public void success(final XDocument documentModel) {
						// A null model means nothing was opened. The recent list is refreshed
						// anyway, which drops the entry if the file is gone.
						if (documentModel != null) {
							DocumentUIApplication.this.getUIForDocument(documentModel, true).toFront();
						} else {
							DocumentUIApplication.this.updateRecentFilesList(file);
						}
					}

                    @Override
					public void exception(final Exception e) {
						DocumentUIApplication.this.handleFileReadException(file, e);
					}
                });
			} else {
				frame.toFront();
			}
		}
	}

    /**
     * Handle reader exceptions.
     * Subclasses that have their own recovery schemes should override this to allow recovery mechanisms
     * to handle file read failures.
     * @param file file in question
     * @param e the culprit.
     */
    protected void handleFileReadException(final File file, final Throwable e) {
        // The warning is shown only when a document window exists to parent it. The exception is
        // always passed on with notification.
        if (this.getOpenDocumentWindowCount() > 0) {
            JOptionPane
                    .showMessageDialog(
                            this.getActiveDocumentParentFrame(),
                            Printf
                                    .format(
                                            Messages
                                                    .getString("DocumentUIApplication12"), //$NON-NLS-1$
                                            new Object[] {
                                                    file.
                                                    getName(),
                                                    ExceptionUtilities.
                                                    getRootCause(e).getMessage()
                                            }),
                            this.applicationName(), JOptionPane.WARNING_MESSAGE);
        }
        this.handleException(e, true);
    }

    /**
     * @param document
     */
    protected void setupDocument(final XDocumentFrame document, final boolean isNew) {
        final DocumentOpener opener = new DocumentOpener(document, isNew);
        // Runs the opener synchronously on the event thread. From another thread the caller waits,
        // and checked exceptions from invokeAndWait are rethrown unchecked.
        if (SwingUtilities.isEventDispatchThread()) {
            opener.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(opener);
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Either centers the window in the primary monitor of the platform, or
     * offsets the window for cascade style openings
     */
    private class DocumentOpener implements Runnable {

        XDocumentFrame document;
        boolean isNew;
        
        DocumentOpener(final XDocumentFrame document, final boolean isNew) {
            this.document = document;
            this.isNew = isNew;
        }
        
        @Override
        public void run() {
            if (this.isNew) {
        	    final Dimension screenSize = Toolkit.getDefaultToolkit()
        	    							.getScreenSize();
        	    final Rectangle defaultDocumentBounds = this.document
        	    								.getBounds();
        	    // A new frame cascades 30 px right and down from the active document. Without one
        	    // it is centered, or placed at 50 on any axis where the frame is not smaller than
        	    // the screen. A 1920x1080 screen and an 800x600 frame give an origin of (560,
        	    // 240).
        	    if (DocumentUIApplication.this.activeDocument != null) {
        	    	defaultDocumentBounds.x = DocumentUIApplication.this.activeDocument
        	    								.getBounds().x + 30;
        	    	defaultDocumentBounds.y = DocumentUIApplication.this.activeDocument
        	    								.getBounds().y + 30;
        	    } else {
        	        defaultDocumentBounds.x = screenSize.width > defaultDocumentBounds.width ? ((screenSize.width - defaultDocumentBounds.width) / 2) : 50;
        	        defaultDocumentBounds.y = screenSize.height > defaultDocumentBounds.height ? ((screenSize.height - defaultDocumentBounds.height) /2) : 50;
        	    }
        	    
        	    // make sure the document is not larger than the size 
                // of the screen minus the insets and set to
                // the max allowed size if it is
        	    if (defaultDocumentBounds.getWidth() > screenSize
        	            .getWidth()
        	            || defaultDocumentBounds.getHeight() > screenSize
        	                    .getHeight()) {
        	        // Size is cut only when it exceeds the whole screen on an axis, and then
        	        // becomes the screen size minus that axis's insets. A 2000 px wide frame on a
        	        // 1920 px screen with zero side insets becomes 1920 px. The position is not
        	        // recomputed.
        	        final Insets insets = Toolkit.getDefaultToolkit()
        	                    .getScreenInsets(
        	                            this.document
        	                            .getFrame()
        	                            .getGraphicsConfiguration());
        	        final double leftToRight = insets.left
        	                    + insets.right;
        	        final double bottomToTop = insets.bottom
        	                    + insets.top;
        	        if (defaultDocumentBounds.getWidth() > screenSize
        	                    .getWidth()) {
        	            defaultDocumentBounds.width = (int) (screenSize
        	                    .getWidth() - leftToRight);
        	        }
        	        if (defaultDocumentBounds.getHeight() > screenSize
        	                    .getHeight()) {
        	            defaultDocumentBounds.height = (int) (screenSize
        	                    .getHeight() - bottomToTop);
        	        }
        	    }

            	if (this.isNew) {
            		this.document.setBounds(defaultDocumentBounds);
        	    }        		
        	}
            if (DocumentUIApplication.this.autoCloseFirstDocument) {
                // The placeholder is closed only if it still has a model, is unmodified and has
                // never been saved to a file. Anything the user typed into it is therefore kept.
                if ((DocumentUIApplication.this.firstDocument != null) && (DocumentUIApplication.this.firstDocument
                        .getDocument() != null)
                        && !DocumentUIApplication.this.firstDocument
                        .getDocument().isDirty()
                        && (DocumentUIApplication.this.firstDocument.getFile() == null)) {
                	DocumentUIApplication.this.firstDocument.closeDocument(null);
                	DocumentUIApplication.this.firstDocument = null;
                } else {
                    // This runs before documentOpened adds the frame to openDocumentFrames, so an
                    // empty list means this is the first frame of the session. Only that frame
                    // becomes the placeholder that a later document may close.
                    if ((DocumentUIApplication.this.openDocumentFrames.size() == 0)
                            && (DocumentUIApplication.this.firstDocument == null)) {
                        DocumentUIApplication.this.firstDocument = this.document;
                    } else {
                        DocumentUIApplication.this.firstDocument = null;
                    }
                }
            }
            // The frame is registered only after placement and placeholder handling.
            DocumentUIApplication.this.documentOpened(this.document);        
        }
    }

    /**
     * Listen for documents coming and going.
     */
    protected XDocumentApplication.Listener listener = new XDocumentApplication.ListenerAdapter() {

        @Override
		public void applicationDocumentOpened(final XDocumentApplication<?> application,
                final XDocument document) {
            // In silent mode no frame is created for the opened document.
            if (!DocumentUIApplication.this.isSilent()) {
                final IProgressManager progress = ThreadProgressManager.getCurrent();
                if (progress != NullProgressManager.instance()) {
                    progress.update(Messages
                            .getString("DocumentUIApplication_CreatingFrameProgressMessage")); //$NON-NLS-1$
                    UIUtilities.invokeInEventDispatchThread(new Runnable() {
                        @Override
						public void run() {
                           // progress manager shown
                        }
                    });
                }
                // Frame creation is queued on the event thread rather than run inside the
                // notification.
                SwingUtilities.invokeLater(new Runnable() {
                	@Override
					public void run() {
                        final XDocumentFrame frame = DocumentUIApplication.this.getUIForDocument(document, true);
                        try {
	                        frame.setVisible(!DocumentUIApplication.this.isSilent());
	                    } catch (final Exception e) {
	                    	// On failure the frame is dropped from the open list before
	                    	// rethrowing, so it is not counted as open.
	                    	if (frame != null) {
	                    		DocumentUIApplication.this.handleExceptionOnOpen(frame);
	                    	}
	                    	throw new RuntimeException(e);
	                    }
                    }
                });
            }
        }

        @Override
		public void applicationFoundAutoSaveFiles(final XDocumentApplication<?> application,
                final File[] files) {
            // Only records that recovery is needed; the dialog appears on the next windowOpened.
            DocumentUIApplication.this.autoSaveFilesFound(files);
        }
    };

    /**
     * Result codes of getIsValidFile: valid, bad directory, illegal name, null file.
     */
    private static final int sValid = 1;

    private static final int sInvalidDir = -1;

    private static final int sInvalidName = 0;

    private static final int sNullFile = -2;

    // RECENT FILES METHODS

    /**
     * @return list of files.
     */
    public List<File> getRecentFiles() {
        if (this.recentFiles == null) {
            this.initializeRecentFilesList();
        }
        return this.recentFiles;
    }

    /**
     * Populate the recentFiles list.
     */
    protected void initializeRecentFilesList() {
        final Preferences prefs = this.documentApplication.getUserPreferences();
        // Showing defaults to true. When hidden, the maximum is forced to 0, which leaves the list
        // empty. The maximum is static, so all instances share it.
        this.showRecentFiles = prefs.getBoolean(DocumentUIApplication.cShowRecentFilesKey, true);
        if (this.showRecentFiles) {
            DocumentUIApplication.sMaxRecentFileCount = prefs.getInt(
                    DocumentUIApplication.cRecentFilesKey, DocumentUIApplication.sMaxRecentFileCount);
        } else {
            DocumentUIApplication.sMaxRecentFileCount = 0;
        }
        // The capacity fits the root plus a two-digit index; larger indexes simply grow the
        // buffer.
        final StringBuffer buffer = new StringBuffer(
                DocumentUIApplication.sRecentFilesTagRoot.length() + 2);
        
        XDocumentApplicationUI.Listener[] listeners = this.notifier
				.getListenerArray(XDocumentApplicationUI.Listener.class);
		for (final XDocumentApplicationUI.Listener listener : listeners) {
			listener.uiApplicationRecentFilesWillChange(this);
		}
		
        this.recentFiles = new ArrayList<File>();
        // Keys are read as RecentFile0, RecentFile1, ... and reading stops at the first missing
        // key, so a gap hides every later entry.
        for (int ct = 0; ct < DocumentUIApplication.sMaxRecentFileCount; ct++) {
            buffer.setLength(0);
            buffer.append(DocumentUIApplication.sRecentFilesTagRoot);
            buffer.append(ct);
            final String recentFile = prefs.get(buffer.toString(), null);
            if (recentFile == null) {
                break;
            }
            this.recentFiles.add(new File(recentFile));
        }
        
        
        RecentFilesManager.instance().setEnabled(this.showRecentFiles);
        
        listeners = this.notifier
				.getListenerArray(XDocumentApplicationUI.Listener.class);
		for (final XDocumentApplicationUI.Listener listener : listeners) {
			listener.uiApplicationRecentFilesDidChange(this);
		}
    }
    
    /**
     * Update recent files preferences.
     * @param show flag for showing recent files
     * @param listSize size of list
     */
    public void updateRecentFilesPreferences(final boolean show, final int listSize) {
        this.showRecentFiles = show;
        DocumentUIApplication.sMaxRecentFileCount = listSize;
        // initializeRecentFilesList rereads the show flag and the count from the user preferences,
        // replacing the values just set. listSize matters only as the default when no count is
        // stored.
        this.initializeRecentFilesList();
    }

    /**
     * Add a fileExtension to the list.
     * @param toFilter
     *        String representing the file extension (include next to the .). For
     *        instance ".zip"
     */
    public void addFilteredFileExtension(final String toFilter) {
        if (this.recentFilesFilter == null) {
            this.recentFilesFilter = new ArrayList<String>();
        }
        this.recentFilesFilter.add(toFilter);
    }

    /**
     * Prefs delegate.
     * 
     * @param file
     *        file to update with.
     */
    public void updateRecentFilesList(final File file) {
    	final List<File> recentFiles = this.getRecentFiles();
        boolean filtered = false;
        if (AccessController.doPrivileged(new FileExists(file))) {
            // The file is already at the head, so nothing changes and no listener is told.
            if ((recentFiles.size() > 0) && file.equals(recentFiles.get(0))) {
                return;
            }
            XDocumentApplicationUI.Listener[] listeners = this.notifier
    				.getListenerArray(XDocumentApplicationUI.Listener.class);
    		for (final XDocumentApplicationUI.Listener listener : listeners) {
    			listener.uiApplicationRecentFilesWillChange(this);
    		}
            // Removing the file first and then trimming to one below the maximum leaves room for
            // the new head entry. With a maximum of 4 and four other entries, the list is cut to 3
            // and the file becomes entry 0, giving 4 again. With a maximum of 0 the loop empties
            // the list and nothing is added.
            recentFiles.remove(file);
            while ((recentFiles.size() > 0)
                    && (recentFiles.size() >= DocumentUIApplication.sMaxRecentFileCount)) {
                recentFiles.remove(recentFiles.size() - 1);
            }
            if (DocumentUIApplication.sMaxRecentFileCount > 0) {
                // Check to see if the file should be filtered
                if (this.recentFilesFilter != null) {
                    for (final String e : this.recentFilesFilter) {
                        // The extension runs from the last dot, dot included, and is compared
                        // case-sensitively, so "a.ZIP" does not match ".zip".
                        final int pos = file.getName().lastIndexOf('.');
                        if (pos >= 0 && e.equals(file.getName().substring(pos))) {
                            filtered = true;
                            break;
                        }
                    }
                }
                if (!filtered) { // if filtered, we have completely removed the file
                    // A filtered file stays out entirely, since it was removed above.
                    recentFiles.add(0, file.getAbsoluteFile());
                }
            }
        } else {
            XDocumentApplicationUI.Listener[] listeners = this.notifier
    				.getListenerArray(XDocumentApplicationUI.Listener.class);
    		for (final XDocumentApplicationUI.Listener listener : listeners) {
    			listener.uiApplicationRecentFilesWillChange(this);
    		}
            // A file that no longer exists is only removed.
            recentFiles.remove(file);
        }
        final Preferences prefs = this.documentApplication.getUserPreferences();
        final StringBuffer buffer = new StringBuffer(
                DocumentUIApplication.sRecentFilesTagRoot.length() + 2);
        // Entries are written as RecentFile0 to RecentFile(n-1), the layout
        // initializeRecentFilesList reads back.
        for (int ct = 0; ct < recentFiles.size(); ct++) {
            buffer.setLength(0);
            buffer.append(DocumentUIApplication.sRecentFilesTagRoot);
            buffer.append(ct);
            prefs.put(buffer.toString(), recentFiles.get(ct).toString());
        }
        // The key after the last entry is removed so that reading stops there.
        buffer.setLength(0);
        buffer.append(DocumentUIApplication.sRecentFilesTagRoot);
        buffer.append(recentFiles.size());
        prefs.remove(buffer.toString());
        if (!filtered) {
	    	// Only existing, unfiltered files reach the system recent-files list.
	    	if (AccessController.doPrivileged(new FileExists(file))) {
	    		FileUtilities.addToRecentFiles(file);
	    	}
        }
    	XDocumentApplicationUI.Listener[] listeners = this.notifier
				.getListenerArray(XDocumentApplicationUI.Listener.class);
		for (final XDocumentApplicationUI.Listener listener : listeners) {
			listener.uiApplicationRecentFilesDidChange(this);
		}
    }

	/**
	 * Create a new document on user request.
	 */
	public void createNewDocument() {
		this.createDocument();
 		// this is nice for cascading, but when a user requests a new document,
 		// it should always be placed in the middle of the mainframe
		this.firstDocument = null;
	}

	/**
	 * Let the user choose a document to open.
	 */
	public void openDocument() {
		final JFileChooser chooser = this.openChooser();
    	final Frame frame = this.getActiveDocumentParentFrame();
		this.openDocument(chooser, frame);
	}
	/**
	 * Let the user choose a document to open.
	 * @param frame parent frame of the chooser
	 */
	public void openDocument(Frame frame) {
		final JFileChooser chooser = this.openChooser();
		this.openDocument(chooser, frame);
	}
	
	/**
     * Open a model from a file in active memory.
     */
    private void openDocument(JFileChooser chooser, Frame frame) {
		final int returnVal = UIUtilities.showFileChooser(chooser, JFileChooser.OPEN_DIALOG, frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
           
            // The filter's extension may be appended before the file is checked for readability.
            if (file != null) {
            	final FileFilter filter = chooser.getFileFilter();
                file = this.verifyExtension(file, filter);
            }
            if ((file == null) || !file.canRead()) {
                String message;
                if (file != null) {
                    // Distinguishes a file that exists but cannot be read from one that does not
                    // exist.
                    message = AccessController.doPrivileged(new FileExists(file))
                            .booleanValue() ? Printf
                            .format(
                                    Messages.getString("DocumentUIApplication14"), //$NON-NLS-1$
                                    new Object[] { file.getName() }) : Printf
                            .format(
                                    Messages
                                            .getString("DocumentUIApplication15"), //$NON-NLS-1$
                                    new Object[] { file.getAbsolutePath() });
                } else {
                    message = Messages.getString("DocumentUIApplication_CannotOpenFileMessage"); //$NON-NLS-1$
                }
                JOptionPane.showMessageDialog(frame, message, Messages
                        .getString("DocumentUIApplication17"), //$NON-NLS-1$
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            long openStart = 0L;
            // Timing is taken only while benchmarking.
            if (XDocumentApplication.isBenchmarking) {
                openStart = System.currentTimeMillis();
            }
            this.openDocument(file, true, true);
            if (XDocumentApplication.isBenchmarking) {
                sLogger.log(Level.cDebug, "OPEN TIME: {0}", Long
                        .toString(System.currentTimeMillis() - openStart));
            }

        }
    }
		
	/**
	 * @param file
	 *            the File to look for
	 * @return the open document frame for the file, or null if there is none.
	 */
	private XDocumentFrame getOpenDocument(final File file) {
	    if (file != null) {
	        if (this.openDocumentFrames != null) {
	            for (final Iterator<XDocumentFrame> i = this.openDocumentFrames.iterator(); i
	                    .hasNext();) {
	                final XDocumentFrame doc = i.next();
	                // File.equals compares path names, so the same file reached by a different
	                // path is not matched. Every listed frame must have a model.
	                if (file.equals(doc.getDocument().getFile())) {
	                    return doc;
	                }
	            }
	        }
	    }
	    return null;
	}

    /**
     * Open a model from a file in active memory.
     * 
     * @param file
     *        file to open
     */
    @Override
	public void openDocument(final File file, final boolean asNew) {
        // A document opened as new gets no autosave check and no lock.
        this.openDocument(file, !asNew, !asNew, asNew);
    }

    /**
     * repaint all open frames.
     */
    protected void repaintAll() {
        for (final Iterator<XDocumentFrame> i = this.openDocumentFrames.iterator(); i.hasNext();) {
            i.next().getFrame().getRootPane().repaint();
        }
    }

    /**
     * Callback that occurs early on in the run method, before any arguments are processed.
     * @param args may be modified and then sent to processArguments()
     * @param silent running in silent mode
     */
    public void willLaunch(final List<String> args, final boolean silent) {
    	this.warmUp();
        // Prompts during startup go to a StartupUIUserDelegate until a frame becomes active.
        this.internalGetDocumentApplication().setUserDelegate(
                new StartupUIUserDelegate());
    }
    
    /**
     * anything that should happen when the program starts goes here.
     * 
     * @param args
     *            List of String
     * @param silent
     *            have we been launched in the background?
     */
    public void didLaunch(final List<String> args , final boolean silent) {
    	if (Platform.isOSX()) {
    		this.installAppleApplicationHandler();
    	}
        if (!silent) {
            // Frames for documents opened during launch are shown later, on the event thread,
            // after pending events.
            SwingUtilities.invokeLater(new Runnable() {
            	public void run() {
	                final Iterator<? extends XDocument> i = DocumentUIApplication.this.documentApplication
	                        .getOpenDocuments().iterator();
	                while (i.hasNext()) {
	                    DocumentUIApplication.this.getUIForDocument(i.next(), true).setVisible(true);
	                }
            	}
            });
        }
    }
    
    /**
     * Installs an application handler for the mac os (we can override in subclasses).
     */
    protected abstract void installAppleApplicationHandler();

    /**
     * @param silent
     *        flag for whether or not this will be displayed onscreen (true for
     *        not displayed)
     */
    @Override
	public void setSilent(final boolean silent) {
        this.silent = silent;
    }

    /**
     * @return silent flag
     * @see #setSilent(boolean)
     */
    @Override
	public boolean isSilent() {
        return this.silent;
    }

    /**
     * When opening files, these are the allowed ones.
     * 
     * @return List of FileFilter objects desired for this application.
     */
    public List<FileFilter> openableFileFilters() {
        return this.documentApplication.getOpenableFileFilters();
    }

    /**
     * When saving files, these are the allowed ones.
     * 
     * @return List of FileFilter objects desired for this application.
     */
    public List<FileFilter> saveableFileFilters() {
        return this.documentApplication.getSaveableFileFilters();
    }

    /**
     * Filter to be selected by default when opening files
     * 
     * @return FileFilter
     * @see #openableFileFilters()
     */
    public FileFilter preSelectedOpenFileFilter() {
        return this.documentApplication.getPreSelectedOpenFileFilter();
    }

    /**
     * Filter to be selected by default when saving files
     * 
     * @return FileFilter
     * @see #saveableFileFilters()
     */
    public FileFilter preSelectedSaveFileFilter() {
        return this.documentApplication.getPreSelectedSaveFileFilter();
    }

    /**
     * @return file extension for normal saves, without the dot prepended.
     */
    public String nativeFileExtension() {
        return this.documentApplication.getNativeFileExtension();
    }

    /**
     * @return file extension for autoSave of files, without the dot prepended.
     */
    public String autoSaveFileExtension() {
        return this.documentApplication.getAutoSaveFileExtension();
    }

    /**
     * @return file extension for backups, without the dot prepended.
     */
    public String backupFileExtension() {
        return this.documentApplication.getBackupFileExtension();
    }

    /**
     * @return file extension for XML files, without the dot prepended.
     */
    public String xmlFileExtension() {
        return this.documentApplication.getXMLFileExtension();
    }

    /**
     * @return a new XDocumentFrame, ready to initialize.
     */
    public abstract XDocumentFrame createDocumentFrame();

    /**
     * @return a nice name for this application suitable for capitalizing.
     */
    public String applicationName() {
    	return this.documentApplication.getApplicationName();
    }

    /**
     * @return icon image
     */
    public abstract Image applicationIconImage();

    /**
     * Characters that can't be used for a filename.
     */
    private static final char[] illegalFilenameChars = { '\\', '/', ';', ',',
            '|', '?', '*', ':', '<', '>', '[', ']', '\"' };

    /**
     * Checks filenames for illegal characters.
     * 
     * @param file
     *        a filename to check for validity
     * @return integer to indicate whether filename is valid or which invalid
     *         case it is
     */
    private static int getIsValidFile(final File file) {
        if (file != null) {
            // The parent must exist as a directory, and the name must contain none of the illegal
            // characters. "a:b" in an existing directory gives sInvalidName, a missing parent
            // gives sInvalidDir, and null gives sNullFile.
            if ((file.getParentFile() != null)
                    && file.getParentFile().isDirectory()) {
                final String name = file.getName();
                for (int i = 0; i < name.length(); i++) {
                    final char c = name.charAt(i);
                    for (int j = 0; j < DocumentUIApplication.illegalFilenameChars.length; j++) {
                        if (c == DocumentUIApplication.illegalFilenameChars[j]) {
                            return DocumentUIApplication.sInvalidName;
                        }
                    }
                }

                return DocumentUIApplication.sValid;
            }
            return DocumentUIApplication.sInvalidDir;

        }
        return DocumentUIApplication.sNullFile;
    }

    /** running reference */
    private static DocumentUIApplication sInstance = null;

    /**
     * Only one application per virtual machine is supported.
     * 
     * @param application
     *        DocumentUIApplication reference to register as running instance.
     */
    private static void registerInstance(
            final DocumentUIApplication application) {
        // The instance constructed last replaces any earlier one.
        DocumentUIApplication.sInstance = application;
    }

    /**
     * @return the registered running instance
     */
    public static DocumentUIApplication runningInstance() {
        return DocumentUIApplication.sInstance;
    }

    // Shut Down

    /**
     * @return the applicationStatus flag
     */
    @Override
	public int getApplicationStatus() {
        return this.applicationStatus;
    }

    // EXCEPTION HANDLING

    /**
     * Push a handler on the stack for return behavior for handle.
     * 
     * @param handler
     *        a IExceptionHandler.
     * @param front
     *        boolean, true if handler goes on front.
     */
    @Override
	public void addExceptionHandler(final IExceptionHandler handler,
            final boolean front) {
        // Handlers added at the front are asked first.
        if (front) {
            this.handlers.add(0, handler);
        } else {
            this.handlers.add(handler);
        }
    }
    
    /**
     * Remove a handler from the stack.
     * 
     * @param handler IExceptionHandler to remove
     */
    @Override
	public void removeExceptionHandler(final IExceptionHandler handler) {
            this.handlers.remove(handler);
    }

    /**
     * @param t
     *        the Throwable to display.
     * @param notify
     *        true if the exception should be sent to notification listeners.
     * @return true if the exception has been handled; false if this system
     *         doesn't care; false will cause the caller to clean up after
     *         itself.
     */
    @Override
	public boolean handleException(final Throwable t, final boolean notify) {
        boolean handled = false;
        // The first handler that returns true ends handling.
        for (final IExceptionHandler handler : this.handlers) {
            handled = handler.handle(t);
            if (handled) {
                return true;
            }
        }
        // An out-of-memory error anywhere in the cause chain triggers a collection and an alert,
        // and counts as handled.
        if (ExceptionUtilities.getRootCause(t) instanceof OutOfMemoryError) {
            System.gc();
            this.internalGetDocumentApplication().getUserDelegate()
                    .alert(
                    		Messages.getString("DocumentUIApplication_OutOfMemoryMessage"), //$NON-NLS-1$
                            Messages.getString("DocumentUIApplication_OutOfMemoryTitle"), //$NON-NLS-1$
                            IUserDelegate.sErrorMessage);
            return true;
        }
        // Listeners hear only about exceptions that no handler took.
        if (notify) {
        	XDocumentApplicationUI.Listener[] listeners = this.notifier
					.getListenerArray(XDocumentApplicationUI.Listener.class);
			for (final XDocumentApplicationUI.Listener listener : listeners) {
				listener.uiApplicationUncaughtException(this, t);
			}            
        }
        return false;
    }

    /**
     * Call whenever we handle the exception so it can be logged for good
     * measure. Remember, having it logged is better than just throwing it into
     * stderr, because the current operation on the current thread will finish
     * up before it's done, but the result will be in the log and not just
     * nowhere.
     * 
     * @param t
     *        throwable that will be logged; if the root cause is itself, what
     *        the hey.
     */
    protected void logError(final Throwable t) {
        final Throwable root = ExceptionUtilities.getRootCause(t);
        sLogger.log(Level.cSevere, "Exception: {0} - {1}", root.getClass()
                .getName(), root.getMessage(), root);
    }

    /**
     * Delegate class.
     */
    public static class ExceptionDirector {

        /**
         * Implementation of the singleton handle method to determine what to do
         * in use.
         * 
         * @param t
         *        throwable to be handled by the application.
         */
        public void handle(final Throwable t) {
            final DocumentUIApplication app = DocumentUIApplication.runningInstance();
            // With no registered instance the exception is dropped; exceptions left unhandled are
            // logged.
            if ((app != null) && !app.handleException(t, true)) {
                app.logError(t);
            }
        }
    }

    /**
     * @return the handleExceptions flag
     */
    @Override
	public boolean getHandleExceptions() {
        return this.documentApplication.getHandleExceptions();
    }

    /**
     * @param flag
     *        the handleExceptions flag to set
     */
    @Override
	public void setHandleExceptions(final boolean flag) {
        this.documentApplication.setHandleExceptions(flag);
    }

    /**
     * Perform an operation after the document has been closed and removed.
     * @param frame a document frame whose document has been closed.
     */
    protected void documentDidClose(final XDocumentFrame frame) {
        this.openDocumentFrames.remove(frame);
        // Clearing autoCloseFirstDocument stops a later document from closing anything in the
        // placeholder's place.
        if (frame == this.firstDocument) {
            this.firstDocument = null;
            this.autoCloseFirstDocument = false;
        }       
    }

    /**
     * Perform an operation after the document has been opened, either as brand new or from file.
     * This is an incredibly dangerous time to do certain operations in the application.
     * The document application knows this, but the DocumentUIApplication doesn't
     * necessarily know such things.
     * @param frame a document frame whose document has been opened.
     */
    @Override
	public void documentOpened(final XDocumentFrame frame) {
        // Repeated calls for the same frame are ignored.
        if (!this.openDocumentFrames.contains(frame)) {
            this.openDocumentFrames.add(frame);
            // Only documents with a file enter the recent list.
            if (frame.getDocument().getFile() != null) {
                this.updateRecentFilesList(frame.getDocument().getFile());
            }
        }
    }

    // ExceptionReportContributor interface
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dornelix.general.core.iapi.BugReporter.ExceptionReportContributor#getExceptionReportContribution
     * ()
     */
    public Map<String, String> getExceptionReportContribution() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("application-version", this.documentApplication.getVersionString()); //$NON-NLS-1$
        return map;
    }

    /**
     * @return the document application
     */
    @Override
    public XDocumentApplication<?> getDocumentApplication() {
        return this.documentApplication;
    }

    /**
     * provisional frame used only if no doc is active at startup.
     */
    protected JFrame menuProviderFrame = null;

    /**
     * Show a frame for providing a no-frame bearing MRJ menu bar.
     */
    public void showOSXNoFrameMenuBar() {
        if (this.menuProviderFrame == null) {
            this.menuProviderFrame = new MenuBarProviderFrame(this);
        }
        this.menuProviderFrame.setVisible(true);
    }

    /**
     * Hide the provisional frame used only if no doc is active at startup.
     */
    public void hideOSXNoFrameMenuBar() {
        if (this.menuProviderFrame != null) {
            this.menuProviderFrame.dispose();
            this.menuProviderFrame = null;
        }
    }

    /**
     * @return true if there are any currently open frames
     */
    @Override
	public boolean hasOpenDocument() {
        // On OSX this is true whenever no menu-provider frame exists, not only when documents are
        // open.
        if ((Platform.isOSX() && (this.menuProviderFrame == null))
                || (this.openDocumentFrames.size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Performs autoRecovery.
     * Displays a dialog from which the user can choose files to recover
     */
    public void doAutoRecovery() {
        final File autoSaveDir = new File(this.documentApplication.getAutoSavePath());
        // Only files ending in ".auto" in the auto-save path are offered.
        final File[] files = autoSaveDir.listFiles(new FilenameFilter() {
        	public boolean accept(final File dir, final String name) {
                return name.endsWith(".auto"); //$NON-NLS-1$
            }
        });
        final DialogState state = new DialogState(files);
        new AutoSaveRecoveryDialog(this.activeDocument.getFrame(), null, state).setVisible(true);
        // Accepting opens each file with no autosave check and no lock; a failure shows a warning
        // and moves on. Declining deletes every auto-save file found.
        if (state.result == ReturnState.State.OK) {
            for (int i = 0; i < files.length; i++) {
                try {
                	final XDocument document = this.documentApplication.openDocument(files[i],
                			false, false);
                    final XDocumentFrame frame = this.getUIForDocument(document, true);
                    frame.getFrame().pack();
                    frame.setVisible(true);
                    ((DocumentFrame) frame).setUpRecoveredDocument();
                } catch (final Throwable e1) {
                    JOptionPane
                            .showMessageDialog(
                                    this.getActiveDocumentParentFrame(),
                                    Messages.getString("DocumentUIApplication18"), this.applicationName(), //$NON-NLS-1$
                                    JOptionPane.WARNING_MESSAGE);
                }
            }
        } else {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        // Reset so recovery runs once per report.
        this.showAutoRecovery = false;        
    }

    /**
     * @param files
     *        array of auto save files found for possible recovery.
     */
    public void autoSaveFilesFound(final File[] files) {
        this.showAutoRecovery = true;
    }
    
    /**
     * @param filePrefs 
     */
    public void setFilePreferences(FilePreferences filePrefs) {
        //update recent file prefs
        if (filePrefs.showRecentFiles != showRecentFiles || 
                filePrefs.recentFilesCount != DocumentUIApplication.sMaxRecentFileCount) {
            // The recent-file list is rebuilt only when its settings differ.
            updateRecentFilesPreferences(filePrefs.showRecentFiles, filePrefs.recentFilesCount);
        }
        
        //update autoSave prefs
        this.documentApplication.setAutosavePath(filePrefs.autoSavePath);

        this.documentApplication.setDocumentPath(filePrefs.defaultWorkingDir);
        for (final XDocumentFrame frame : openDocumentFrames) {
            ((DocumentFrame)frame).setAutoSaveSettings(filePrefs.isAutoSave, filePrefs.autoSaveMinutes);
        }
         
        //update open and save file choosers
        if (this.openChooser != null) {
            // Only existing choosers are updated; a chooser created later gets the document path
            // when built.
            this.openChooser.setCurrentDirectory(new File(filePrefs.defaultWorkingDir));
        }
        if (this.saveChooser != null) {
            this.saveChooser.setCurrentDirectory(new File(filePrefs.defaultWorkingDir));            
        }
        
    }
        
    @Override
    public String getApplicationShortName() {
        return this.getDocumentApplication().getApplicationShortName();
    }
    /**
     * @return the type name for new documents.
     */
    public String documentType() {
    	return this.getDocumentApplication().getDocumentType();
    }

    /**
     * finish editing.
     */
    public void endCurrentEdit() {
        this.endCurrentEdit(false);
    }

    /**
     * finish editing.
     * @param update true to be dereferenced so subclasses know if update was requested.
     */
    @Override
    public abstract void endCurrentEdit(final boolean update);
    

    /**
     * @return document window parent frame
     */
    public JFrame getParentFrame() {
        return this.getActiveDocument();
    }
    
    public void preferencesChanged() {
    	// nothing to do here; override in subclasses
    }
    
    public abstract void runLicenseWizard();
    
    public abstract void showAboutDialog();

    @Override
	public String getDocumentMenuBarContextName() {
        return this.menuName;
    }
    
    @Override
	public void setDocumentMenuBarContextName(final String menuName) {
        this.menuName = menuName;
    }
    
    /**
     * The UI has to handle this little chore.
     * @return bounds in which a new document ui will be opened
     */
    @Override
    public Rectangle nextNewDocumentBounds() {
    	// Fixed bounds: origin (10, 10), 500 by 500.
    	return new Rectangle(10, 10, 500, 500);
    }
    
    /**
     * @return filter for template files.
     */
    public abstract FileFilter createTemplateFileFilter();
    
    /**
     * Handle exceptions occuring during the frame creation/opening cycle.
     * Default handling is to not top leaving garbage in the open documents vector.
     * @param frame the frame that failed to open.
     */
    public void handleExceptionOnOpen(final XDocumentFrame frame) {
		// Keeps a frame that failed to open out of the open list.
		this.openDocumentFrames.remove(frame);
    }
    
    /**
     * @param handler The new XDocumentFrame close handler.
     */
    @Override
	public void setDocumentCloseHandler(final XDocumentCloseHandler handler) {
    	this.closeHandler = handler;
    }
    
    
    /**
     * @return The current ui close handler.
     */
    @Override
	public XDocumentCloseHandler getDocumentCloseHandler() {
    	return this.closeHandler;
    }
}
