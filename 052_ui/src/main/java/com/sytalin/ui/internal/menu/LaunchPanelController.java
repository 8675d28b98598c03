/*
 * Singleton controller that opens, animates, hides and closes the launch menu window, and stores
 * whether that menu should appear on startup or on close. For an animated startup, show puts a
 * borderless dialog at the splash screen's bounds, or at a centered 230x254 box, then grows it to
 * the panel's preferred size and fades it in. It then opens the real frame at the same spot and
 * disposes the dialog 300 ms later; otherwise the frame is built directly and centered. The menu
 * and animationFrame fields are shared with the timers and hide: show returns early while either
 * is set, hide clears both, and each timer tick stops once animationFrame is null.
 * createPluginBanner gathers banner text from extensions into a column of labels.
 */
package com.sytalin.ui.internal.menu;

import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.ui.api.IAboutBannerProvider;
import com.sytalin.ui.iapi.AbstractLaunchPanel;
import com.sytalin.ui.iapi.QLaunchPanel;
import com.sytalin.ui.iapi.QInternalLaunchController;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.Branding;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class LaunchPanelController implements QInternalLaunchController {
	
	/**
	 * Set by showNoAnimation or setSuppressAnimation and kept for later calls; while true, a
	 * startup show builds the frame directly.
	 */
	public boolean suppressAnimation = false;

	// Optional system property that overrides the stored show-menu preferences
	private static Boolean cForceShow = ObjectUtilities.getBooleanValue(System.getProperty("com.sytalin.ui.internal.MainMenu.ForceShow"), null);
		
	private static final String cShowOnStartup = "ShowMenuOnStartup";

	private static final String cShowOnClose = "ShowMenuOnClose";
	
	/**
	 * Created eagerly, and the constructor is private, so instance() always returns this object.
	 */
	private static LaunchPanelController cInstance = new LaunchPanelController();
	
	public static LaunchPanelController instance() {
		return cInstance;
	}
	
	/**
	 * Installs a default factory that builds LaunchPanel; setLaunchPanelFactory replaces it for
	 * both the animated and the final panel.
	 */
	private LaunchPanelController() {
		factory = new QInternalLaunchController.LaunchPanelFactory() {
			public AbstractLaunchPanel create(Rectangle startBounds, boolean border, boolean startup) {
				return new LaunchPanel( startBounds, border, startup);
			}
		 
		};
	}
	
	private LaunchPanelFactory factory;

	/**
	 * Backing store for the two show flags read by isShow and written by setShow.
	 */
	Preferences preferenceNode = SubxPreferences.instance().getUserPreferences();

	public void setLaunchPanelFactory(LaunchPanelFactory factory) {
		this.factory = factory;
	}
	
	/**
	 * The final menu frame; null before the first show and after hide.
	 */
	JFrame menu;
	/**
	 * Non-null from dialog creation until the delayed dispose timer or hide clears it; every
	 * animation timer polls it to decide whether to stop.
	 */
	JDialog animationFrame;
	
	public void showNoAnimation(boolean startup, boolean isSuppressAnimation) {
		suppressAnimation = isSuppressAnimation;
		show(startup);
	}
	
	public void show(final boolean startup) {
		// A visible menu or a running animation blocks a second call.
		if (isShowing() || animationFrame != null)
			return;

		if (startup && ! suppressAnimation) {
			try {
				final SplashScreen splash = SplashScreen.getSplashScreen();
				final Rectangle startBounds;
				// startup is always true on this path, so only the splash decides.
				if (startup && splash != null)
					startBounds = splash.getBounds();
				else {
					// Fallback box centered on the default screen; on a 1920x1080 screen x =
					// (1920-230)/2 = 845 and y = (1080-254)/2 = 413.
					startBounds = new Rectangle(0, 0, 230, 254);
					
					Rectangle b = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
					startBounds.x = (b.width - startBounds.width) / 2;
					startBounds.y = (b.height - startBounds.height) / 2;
				}
				
				final Rectangle endBounds = new Rectangle();
				QLaunchPanel panel = factory.create(startBounds, true, startup);
				// A panel built from the start bounds knows its final size; another takes its own.
				Dimension size = panel instanceof AbstractLaunchPanel ? new Dimension(((AbstractLaunchPanel)panel).getPreferredWidth(),
					((AbstractLaunchPanel)panel).getPreferredHeight()) : panel.getComponent().getPreferredSize();
				endBounds.width = size.width;
				endBounds.height = size.height;
				// Keeps the end box on the same center; from 845,413 at 230x254 to a 400x300
				// panel, x = 845-85 = 760 and y = 413-23 = 390.
				endBounds.x = startBounds.x - (endBounds.width - startBounds.width) / 2;
				endBounds.y = startBounds.y - (endBounds.height - startBounds.height) / 2;
	
				// One twenty-fifth of the offset per tick, negative when the panel is larger; in
				// the example dx = -3.4, so after 25 ticks the width is 230+170 = 400.
				final double dx = (endBounds.x - startBounds.x) / 25.0;
				final double dy = (endBounds.y - startBounds.y) / 25.0;
	
				animationFrame = new JDialog();
				animationFrame.setUndecorated(true);
				animationFrame.setContentPane(panel.getComponent());
				animationFrame.pack();
				// The content pane's screen offset inside the dialog is subtracted so the pane
				// itself, not the window corner, lands on startBounds.
				Point location = animationFrame.getContentPane().getLocation();
				SubxSwingUtilities.convertPointToScreen(location, animationFrame.getContentPane());
				location.x = startBounds.x - location.x;
				location.y = startBounds.y - location.y;
				animationFrame.setLocation(location);
				animationFrame.setVisible(true);
	
				// Growth runs at 20 ms per tick, about half a second for 25 steps.
				final Timer timer = new Timer(20, null);
	
				timer.addActionListener(new ActionListener() {
					int ct = 0;
					public void actionPerformed(ActionEvent e) {
						if (animationFrame == null) {
							timer.stop();
							return;
						}
						
						Rectangle bounds = new Rectangle();
	
						bounds.x = startBounds.x + (int) (ct * dx);
						bounds.width = startBounds.width - (int) (ct * dx * 2);
						bounds.y = startBounds.y + (int) (ct * dy);
						bounds.height = startBounds.height - (int) (ct * dy * 2);
						
						// Snapping to endBounds absorbs the int truncation of each step so the
						// equality check below can end the loop.
						if (bounds.contains(endBounds))
							bounds = endBounds;
						animationFrame.setBounds(bounds);
	
						if (bounds.equals(endBounds)) {
							timer.stop();
							
							// Fade step: alpha rises 0.02 per 10 ms tick and reaches 1 at ct = 50.
							final Timer t1 = new Timer(10, null);
							t1.addActionListener(new ActionListener() {
								int ct = 1;
								public void actionPerformed(ActionEvent e) {
									if (animationFrame == null) {
										t1.stop();
										return;
									}
									
									float alpha = ct * 0.02f;
		
									if (alpha >= 1) {
										t1.stop();
										alpha = 1;
										
										// The animated path titles the frame with the document
										// application's name, while the direct path uses a message
										// string.
										menu = new JFrame(QInternalModelDocumentApplication.cFactory.getInstance().getApplicationName());
										setupMenu(menu);
										// Keeps the dialog above the new frame while the frame is
										// packed and shown beneath it.
										animationFrame.setAlwaysOnTop(true);
										// A second panel, without border, is built from endBounds
										// for the real frame; the dialog's panel stays in the
										// dialog.
										menu.setContentPane(factory.create(endBounds, false, startup).getComponent());
										menu.pack();
		
										Point location = menu.getContentPane().getLocation();
										SubxSwingUtilities.convertPointToScreen(location, menu.getContentPane());
										location.x = animationFrame.getX() - location.x;
										location.y = animationFrame.getY() - location.y;
										menu.setLocation(location);
										menu.setVisible(true);
		
										// Dispose the animation frame after a short delay
										final JDialog fadingFrame = animationFrame;
										// The dialog is captured locally so that, if hide and a
										// new show ran in between, only this dialog is disposed
										// and the newer animationFrame is kept.
										Timer t2 = new Timer(300, new ActionListener() {
											public void actionPerformed(ActionEvent e) {
												fadingFrame.dispose();
												if (animationFrame == fadingFrame)
													animationFrame = null;
											}
										});
										t2.setRepeats(false);
										t2.start();
									}
									
									// Runs after the branch, so the last tick also applies alpha 1
									// before the dialog is disposed.
									if (animationFrame.getContentPane() instanceof AbstractLaunchPanel)
										((AbstractLaunchPanel)animationFrame.getContentPane()).setAlpha(alpha);
		
									ct++;
								}
							});
		
							t1.start();
						} 
		
						ct++;
					}
				});
	
				timer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// Direct path: no dialog, and the frame is centered on the default screen's size.
			menu = new JFrame(Messages.getString("MainMenuApplicationName")); //$NON-NLS-1$
			setupMenu(menu);
			menu.setContentPane(factory.create(null, false, startup).getComponent());
			menu.pack();
			Rectangle bounds = menu.getBounds();
			
			Rectangle b = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
			bounds.x = (b.width - bounds.width) / 2;
			bounds.y = (b.height - bounds.height) / 2;
			
			menu.setBounds(bounds);
			menu.setVisible(true);
		}
	}

	/**
	 * Closing is routed through the listener: on macOS the frame is disposed and the frameless
	 * menu bar is shown; elsewhere exit decides.
	 */
	private void setupMenu(final JFrame frame) {
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (Platform.isOSX()) {
					frame.dispose();
					Application.instance().showOSXNoFrameMenuBar();
				}
				else
					exit(frame.getRootPane());
			}
		});
		frame.setResizable(false);
		frame.setIconImage(Branding.cApplicationIcon);
	}

	private String prop(boolean startup) {
		return startup ? cShowOnStartup : cShowOnClose;
	}
	
	/**
	 * A forced property wins; with the preference off the menu still shows unless the application
	 * is a viewer or licensed.
	 */
	public boolean isShowOnStartup() {
		if (cForceShow != null)
			return cForceShow;
		if (! isShow(true)) {
			if (Application.instance().isViewerApplication() || Application.instance().isLicensed())
				return false;
		}

		return true;
	}

	public boolean isShowOnClose() {
		if (cForceShow != null)
			return cForceShow;
		return isShow(false);
	}

	/**
	 * A missing key reads as true, so both menus show by default.
	 */
	public boolean isShow(boolean startup)  {
		return preferenceNode.getBoolean(prop(startup), true);
	}

	public void setShowOnStartup(boolean value) {
		setShow(true, value);
	}

	public void setShowOnClose(boolean value) {
		setShow(false, value);
	}

	public void setShow(boolean startup, boolean value) {
		preferenceNode.putBoolean(prop(startup), value);
	}
	
	/**
	 * Nulling animationFrame makes any running timer stop on its next tick.
	 */
	public void hide() {
		if (animationFrame != null) {
			animationFrame.dispose();
			animationFrame = null;
		}
		
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
	}

	public boolean isShowing() {
		if (menu != null && menu.isVisible())
			return true;
		
		return false;
	}

	public JFrame getFrame() {
		return menu;
	}
	
	/**
	 * Does nothing while any document is open; otherwise disposes the window holding comp and
	 * exits the application with false.
	 */
	public void exit(Component comp) {
		if (Application.instance().getDocumentApplication().getOpenDocumentCount() != 0)
			return;
		
		(SwingUtilities.getWindowAncestor(comp)).dispose();
		Application.instance().exit(false);
	}

	public JComponent createPluginBanner() {
		return createPluginBanner(null);
	}
	
	/**
	 * A null textColor selects the launch panel's secondary text color for every label.
	 */
	public JComponent createPluginBanner(Color textColor) {
		JComponent component = new JComponent() {
		};
		component.setLayout(new MigLayout("fillx")); //$NON-NLS-1$
		
		Extension[] extensions = Extension.getExtensions("com.sytalin.ui", "mainMenuBanner"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> banners = new ArrayList<String>();
		
		for (Extension extension : extensions) {
			for (Element element : extension.getElements()) {
				String banner = null;
				
				if ("banner".equals(element.getName())) { //$NON-NLS-1$
					banner = element.getAttribute("text"); //$NON-NLS-1$
					banner = convertSymbolsToUnicode(banner);
				}
				else if ("provider".equals(element.getName())) { //$NON-NLS-1$
					try {
						// The provider is created under a privileged action; any exception is
						// swallowed, so a failing provider adds no banner.
						IAboutBannerProvider provider = (IAboutBannerProvider) AccessController.doPrivileged(Priv.createExecutableExtension(element, "class"));
						banner = provider.getBannerText();
					}
					catch (Exception ex) {
					}
				}
				
				if (banner != null)
					banners.add(banner);
			}
		}
		
		// If there is more than one banner, sort
		if (banners.size() > 1) {
			// Strings starting with the prefix come first, then natural order; ["Beta",
			// "SytalinX", "Alpha"] sorts to SytalinX, Alpha, Beta.
			QuickSort.sort(banners, new Comparator<String>() {
				final String prefix = "Sytalin"; //$NON-NLS-1$
				
				public int compare(String o1, String o2) {
					boolean o1Starts = o1.startsWith(prefix);
					boolean o2Starts = o2.startsWith(prefix);
					
					if (o1Starts && ! o2Starts)
						return -1;
					if (o2Starts && ! o1Starts)
						return 1;
					
					return o1.compareTo(o2);
				}
			});
		}
		
		// Now generate the component lines for the collected banners
		for (String banner : banners) {
			JLabel label = new JLabel(banner);
			
			if (textColor != null) {
				label.setForeground(textColor);
			}
			else
				label.setForeground(LaunchPanel.cSecondaryTextForeground);
			
			// Each banner gets its own centered row.
			component.add(label, "wrap,center"); //$NON-NLS-1$
		}
		
		return component;
	}

	/**
	 * Replaces only the first "(TM)", and only when it is not at index 0; "Foo(TM) Bar" becomes
	 * "Foo™ Bar".
	 */
	static String convertSymbolsToUnicode(String text) {
		StringBuffer buf = new StringBuffer();
		int i = text.indexOf("(TM)"); //$NON-NLS-1$
		
		if (i > 0) {
			buf.append(text.substring(0, i));
			buf.append('\u2122');
			buf.append(text.substring(i + 4));
		}
		
		// An empty buffer means nothing was replaced, so the input is returned unchanged.
		if (buf.length() > 0)
			return buf.toString();
		return text;
	}

	public void setSuppressAnimation(boolean flag) {
		suppressAnimation = flag;
	}
	
	public boolean isSuppressAnimation() {
		return suppressAnimation;
	}
}
