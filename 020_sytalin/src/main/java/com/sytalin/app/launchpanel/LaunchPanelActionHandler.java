/*
 * Connects launch-panel controls to application and publisher services: login and logout, OAuth
 * sign-in, browsing models, preferences, the license wizard, updates and web links. The login
 * attempt made on open runs on its own thread and posts the login/logout refresh back to the event
 * thread. The login/logout popup is shown through the shared popup factory. The ignoreShowAction
 * flag, cleared by a short one-shot timer, stops the click that dismissed a popup from opening it
 * again at once.
 */
package com.sytalin.app.launchpanel;

import com.sytalin.publisher.core.api.QPublisherLoginManager;
import com.sytalin.publisher.core.iapi.PublisherLoginManager;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthUtil;
import com.sytalin.publisher.ui.iapi.PublisherWorkflow;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoManager;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.preferences.PreferencesPaneRegistry;
import com.dornelix.general.ui.iapi.preferences.PreferencesPanel;
import com.dornelix.general.ui.iapi.widgets.ButtonFactory;
import com.dornelix.general.ui.iapi.widgets.SubxPopupWidgetFactory;

import java.awt.Component;
import java.awt.Point;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class LaunchPanelActionHandler {

	/**
	 * Destinations opened in the browser by the goto methods below.
	 */
	private final static String SYTALIN_SUPPORT_URL = "https://support.vendor.example/portal/s/";
	private final static String SYTALIN_FORUM_URL = "https://www.vendor.example/answers/";
	private final static String SYTALIN_ABOUT_QLOUD_URL = "http://www.vendor.example/en/products/cloud/";
	private final static String SYTALIN_SAMPLES_URL = "http://www.vendor.example/en/sample-models/";
	private final static String SYTALIN_VIDEOS_URL = "http://www.vendor.example/en/community/videos/";

	private LaunchPanel launchPanel;
	/**
	 * True for 200 ms after a popup hides; while set, popLoginLogoutPane only hides instead of
	 * opening.
	 */
	private boolean ignoreShowAction = false;

	LaunchPanelActionHandler(LaunchPanel panel) {
		this.launchPanel = panel;
	}

	protected void attemptToLoginOnOpen() {
		QPublisherLoginManager publisher = QPublisherLoginManager.getInstance();
		if (!publisher.isLoggedIn()) {
			// Login may block, so it runs on a separate thread rather than the event thread.
			new Thread(this::handleLogin, "Publish Login").start();
		}
	}

	protected void handleLogin() {
		QPublisherLoginManager publisher = QPublisherLoginManager.getInstance();

		if (PublisherUtil.isUseOAuth()) {
			// With OAuth, a silent login is tried only when a valid token already exists; no
			// interactive sign-in starts from this background thread.
			if (PublisherOAuthUtil.hasValidToken()) {
				publisher.loginWithOAuth();
			}

		}
		else {
			IAuthInfoManager authManager = IAuthInfoManager.getInstance();
			AuthInfo info = authManager.getAuthInfo(PublisherUtil.getBaseURL());
			if (info == null) {
				// With no stored credentials for the base URL, a fixed placeholder with an empty
				// password and saving off is used, so a login call is still made.
				info = new AuthInfo("a___", "", false);
			}
			publisher.login(info.getUsername(), info.getPassword(), info.getSave());
		}

		// On every path the UI refresh is handed back to the event thread.
		SwingUtilities.invokeLater(this::refreshLoginLogout);
	}

	protected void logout() {
		QPublisherLoginManager.getInstance().logout();
		hideLoginPane(false);
	}

	private void refreshLoginLogout() {
		launchPanel.refreshLoginLogout(PublisherLoginManager.getInstance().isLoginSupported());
	}

	protected void popLoginLogoutPane(AbstractButton loginLogoutButton) {
		// A second press while the popup shows, or just after it closed, acts as a toggle and only
		// hides it.
		if (isShowingPopup() || ignoreShowAction) {
			hideLoginPane(true);
			return;
		}

		boolean loggedIn = QPublisherLoginManager.getInstance().isLoggedIn();
		if (!loggedIn && PublisherUtil.isUseOAuth()) {
			doLoginWithOAuth(loginLogoutButton);
			return;
		}

		// A logged-in user gets the logout menu; otherwise the sign-in widget gets callbacks that
		// refresh the UI and close the popup.
		JPanel panel = (loggedIn) ? getLogoutPanel()
				: new QloudSignInWidget(this.launchPanel.getFrame(), this::refreshLoginLogout,
						() -> hideLoginPane(false));

		// Aligns the popup's right edge with the button's right edge, just below it; with a
		// 120-pixel button and a 200-pixel panel, x is -80 before conversion to screen
		// coordinates.
		Point location = new Point(loginLogoutButton.getWidth() - panel.getPreferredSize().width,
				loginLogoutButton.getHeight());
		SwingUtilities.convertPointToScreen(location, loginLogoutButton);

		SubxPopupWidgetFactory.getSharedInstance().showFocusablePopup(loginLogoutButton, panel, location,
				this::popupHidden, null);
	}

	private void doLoginWithOAuth(Component parent) {
		AsyncUtilities.run(parent, Messages.getString("LaunchPanelActionHandler.OAuthLoginProgressMsg"),
				VoidAsyncTask.create(() -> {
					// A returned error is rethrown so that the handle callback below reports it;
					// if the root cause is a cancellation, no dialog is shown.
					Optional<String> error = QPublisherLoginManager.getInstance().loginWithOAuth();
					if (error.isPresent()) {
						throw new RuntimeException(error.get());
					}
				}, this::refreshLoginLogout).handle(e -> {
					Throwable t = ExceptionUtilities.getRootCause(e);
					if (!(t instanceof OperationCanceledException)) {
						SOptionPane.showMessageDialog(parent, t.getMessage(),
								Messages.getString("LaunchPanelActionHandler.LoginErrorTitle"),
								JOptionPane.ERROR_MESSAGE);
					}
				}));
	}

	private void hideLoginPane(boolean cancel) {
		SubxPopupWidgetFactory.getSharedInstance().hidePopup(cancel);
	}

	protected boolean isShowingPopup() {
		return SubxPopupWidgetFactory.getSharedInstance().isCurrentlyShowingAPopup();
	}

	protected void popupHidden(boolean canceled) {
		refreshLoginLogout();
		// Suppresses reopening briefly, because the click that dismissed the popup may also fire
		// the button's action.
		ignoreShowAction = true;
		delay(200, () -> ignoreShowAction = false);
	}

	private JPanel getLogoutPanel() {
		JPanel menu = new JPanel();
		menu.setLayout(new MigLayout("insets 0, w 100, h 25, wrap 1", "[grow, fill]", ""));

		JButton logout = new JButton(new SimpleAction(Messages.getString("LaunchPanel.LogoutButton"), this::logout));
		LaunchPanelUI.styleLogoutPanel(menu, logout);
		menu.add(logout, "w 100%!");
		return menu;
	}

	protected void browseQloudModels() {
		PublisherWorkflow.checkoutModel(this.launchPanel.getFrame());
		refreshLoginLogout();
	}

	public void runPreferencesPanel() {
		AsyncUtilities.run(this.launchPanel,
				Messages.getString("LaunchPanelActionHandler.GatherPreferences"),
				IAsyncTask.create(() -> PreferencesPaneRegistry.getInstance().getRootNode(), r -> {
					SwingUtilities.invokeLater(() -> {
						new PreferencesPanel(r).run(Application.instance());
						launchPanel.rebuild();
					});
				}));
	}

	public void doUpdate() {
		Application.instance().updateApplicaton(launchPanel.getFrame());
	}

	protected void gotoForum() {
		ButtonFactory.openInBrowser(this.launchPanel.getFrame(), SYTALIN_FORUM_URL);
	}

	protected void gotoSupportPortal() {
		ButtonFactory.openInBrowser(this.launchPanel.getFrame(), SYTALIN_SUPPORT_URL);
	}

	protected void gotoAboutQloud() {
		ButtonFactory.openInBrowser(this.launchPanel.getFrame(), SYTALIN_ABOUT_QLOUD_URL);
	}

	protected void gotoSytalinSamples() {
		ButtonFactory.openInBrowser(this.launchPanel.getFrame(), SYTALIN_SAMPLES_URL);
	}

	protected void gotoSytalinVideos() {
		ButtonFactory.openInBrowser(this.launchPanel.getFrame(), SYTALIN_VIDEOS_URL);
	}

	public void runLicenseWizard() {
		Application.instance().runLicenseWizard();
		launchPanel.rebuild();
	}

	public void delay(int delay, Runnable runnable) {
		// A non-repeating Swing timer, so the runnable runs once on the event thread after the
		// given milliseconds.
		Timer timer = new Timer(delay, (e) -> runnable.run());
		timer.setRepeats(false);
		timer.start();
	}

}
