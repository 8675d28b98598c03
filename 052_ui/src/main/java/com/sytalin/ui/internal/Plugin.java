/*
 * Configures Swing and AWT once, in the static initialiser, as soon as the class loads: macOS
 * system properties, an optional custom look and feel, the repaint manager and popup factory, and
 * printing and XML properties. Any exception from that set-up is reported through SoftException
 * and not thrown, so loading goes on. Each new instance becomes the one instance() returns. start
 * installs the UI mutator contract enforcer and registers the hotspot cursor provider before
 * calling the base start, and stop unregisters that same provider.
 */
package com.sytalin.ui.internal;

import com.sytalin.engine.iapi.QMutatorContract;
import com.sytalin.ui.iapi.spreadsheet.MatrixCursorRegistry;
import com.sytalin.ui.internal.plaf.SytalinLookAndFeel;
import com.sytalin.ui.internal.spreadsheet.HTMLMouseHandler;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.ui.iapi.swing.SubxPopupFactory;
import com.dornelix.general.ui.iapi.swing.SubxRepaintManager;

import java.lang.reflect.Method;

import javax.swing.LookAndFeel;
import javax.swing.PopupFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Plugin extends IPlugin.Adapter {
	private static final String sLoggerName = "com.sytalin.ui.internal.Plugin"; //$NON-NLS-1$

	private static Plugin sInstance = null;

	/** Links and pictures in cells show the hand cursor */
	private final HTMLMouseHandler.HotspotCursorProvider hotspotCursor = new HTMLMouseHandler.HotspotCursorProvider();

	public static Plugin instance() {
		// Returns null until a Plugin has been constructed, and after that the most recently
		// constructed one.
		return sInstance;
	}

	public Plugin() {
		sInstance = this;
	}

	static {
		try {
			if (Platform.isOSX()) {
				System.setProperty("apple.laf.useScreenMenuBar", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				System.setProperty("apple.awt.window.position.forceSafeCreation", "false"); //$NON-NLS-1$ //$NON-NLS-2$
				System.setProperty("apple.awt.window.position.forceSafeProgrammaticPositioning", "false"); //$NON-NLS-1$ //$NON-NLS-2$

				UIManager.put("PopupMenu.consumeEventOnClose", true); //$NON-NLS-1$
				UIManager.put("ClassLoader", Plugin.class.getClassLoader()); //$NON-NLS-1$
			}
			
			// The look and feel is changed only when the SytalinLookAndFeel flag is on, and only
			// on Windows or macOS.
			if (SytalinLookAndFeel.cUseSubxLookAndFeel) {
				if (Platform.isWindows()) {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					// Windows defaults are installed into the system look and feel's own defaults
					// table, after that look and feel is set and before initialize runs.
					UIDefaults defaults = UIManager.getLookAndFeelDefaults();
					SytalinLookAndFeel.installWindowsDefaults(defaults);
					SytalinLookAndFeel.initialize();
				} else if (Platform.isOSX()) {
					//use Quaqua look and feel
					installQuaquaLookAndFeel();
				}
			}

			SubxRepaintManager.installRepaintManager();
			// The shared popup factory is replaced only when the custom repaint manager is in use.
			if (SubxRepaintManager.usingSubxRepaint()) {
				PopupFactory.setSharedInstance(new SubxPopupFactory());
			}

			// A value already set from outside is kept; only a missing one is set to "pdl".
			if (System.getProperty("sun.java2d.print.pipeline") == null) { //$NON-NLS-1$
				System.setProperty("sun.java2d.print.pipeline", "pdl"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// Keep the XML entity expansion limit at the platform default
			System.setProperty("entityExpansionLimit", String.valueOf(64000)); //$NON-NLS-1$
		} 
		catch (Exception e) {
			SoftException.raise(sLoggerName, e);
		}
	}

	/**
	 * Installs Quaqua look and feel for mac.
	 */
	private static void installQuaquaLookAndFeel() {
		try {
			// Loaded by reflection, so this class needs no compile-time reference to Quaqua.
			Class<?> clazz = Plugin.class.getClassLoader().loadClass("ch.randelshofer.quaqua.QuaquaManager"); //$NON-NLS-1$
			Method m = clazz.getMethod("getLookAndFeel"); //$NON-NLS-1$

			LookAndFeel laf = (LookAndFeel)m.invoke(null);
			UIManager.setLookAndFeel(laf);
		} 
		catch (ClassNotFoundException e) {
			// A missing library or an unsupported look and feel is reported softly and the current
			// look and feel stays.
			SoftException.raise(sLoggerName, "Cannot find Quaqua", e); //$NON-NLS-1$
		} 
		catch (UnsupportedLookAndFeelException e) {
			SoftException.raise(sLoggerName, "Cannot install Quaqua Look and Feel", e); //$NON-NLS-1$
		}
		catch (Exception e) {
			// Any other failure is rethrown unchecked; in the static initialiser the catch there
			// turns it into a soft report.
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.dornelix.framework.IPlugin.Adapter#start()
	 */
	public void start() throws Exception {
		// Uses the plugin's own class loader as the context loader for this thread before the base
		// start runs.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		QMutatorContract.cInstance.setMutatorContractEnforcer(new SytalinUIMutatorContractEnforcer());
		MatrixCursorRegistry.register(hotspotCursor);
		
		super.start();
	}

	public void stop() throws Exception {
		// Unregisters the same provider instance that start registered.
		MatrixCursorRegistry.unregister(hotspotCursor);
		super.stop();
	}

	/* (non-Javadoc)
	 * @see com.dornelix.framework.IPlugin#getId()
	 */
	public String getId() {
		return "com.sytalin.ui"; //$NON-NLS-1$
	}
}
