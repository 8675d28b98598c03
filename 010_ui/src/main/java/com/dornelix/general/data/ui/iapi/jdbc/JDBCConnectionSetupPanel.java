/*
 * Builds the form for setting up a JDBC data source: help text, the saved-connections chooser, the
 * URL editing pane, and "change user" and "test" buttons, all placed with SubxLayout constraints.
 * The panel also serves as the XJDBCConnectionInformation that the chooser uses to read and write
 * the data source's URL. Testing opens the connection in an async task and reports the result in a
 * dialog. Login details come from AuthInfoDialog and are stored per resolved URL in
 * XAuthInfoManager, either kept for good or only for the session.
 */
package com.dornelix.general.data.ui.iapi.jdbc;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.document.DocumentHeightCalculator;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.IJDBCDataSource;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.XAuthInfoManager;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.AbstractVoidAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.jdbc.ui.iapi.URLConfigurationPane;

import java.awt.Component;
import java.awt.Dimension;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/**
 * Main panel for parameter input
 */
public class JDBCConnectionSetupPanel extends UpdatablePanel implements
		SubxLayoutConstants, XJDBCConnectionInformation {

	/** Pane for editing the connection URL */
	URLConfigurationPane urlConfigurationPane;

	/** Representation of the database connection. */
	protected IJDBCDataSource dataSource;

	protected static String sHelpArea = "helpArea"; //$NON-NLS-1$

	/**
	 * Constructor
	 * 
	 * @param source
	 *            Representation of the database connection
	 * @param urlAction
	 *            {@link AbstractWidgetAction} for changing the URL
	 */
	public JDBCConnectionSetupPanel(final IJDBCDataSource source,
			AbstractWidgetAction<String> urlAction) {
		// The default URL pane is built from the same urlAction, so the pane and this panel's
		// action list share one action.
		this(source, urlAction, new URLConfigurationPane(urlAction));
	}

	/**
	 * As above, with the pane that edits the URL (made with urlAction as its action).
	 */
	public JDBCConnectionSetupPanel(final IJDBCDataSource source,
			AbstractWidgetAction<String> urlAction, URLConfigurationPane urlPane) {
		dataSource = source;
		final SubxLayout layout = new SubxLayout();
		setLayout(layout);

		String helpMessage = Messages
				.getString("JDBCConnectionSetupPanel0"); //$NON-NLS-1$

		// Recomputes the preferred size, capped at a width of 450, only when the text reference
		// changes; the comparison is ==, so a new but equal string still triggers a recompute. On
		// the first call cacheText is null, so the size is computed unless getText() returns null.
		// Calling setPreferredSize stores the size, so later calls return it from super.
		TextArea area = new TextArea() {
			private String cacheText = null;
			@Override
			public Dimension getPreferredSize() {
				if(getText() == cacheText){
					return super.getPreferredSize();
				} else {
					cacheText = getText();
					Dimension size =DocumentHeightCalculator.calculatePreferredSize(getText(), getFont(), 450);
					setPreferredSize(size);
					return size; 
				}
			
			}
		};
		area.setBorder(BorderFactory.createEmptyBorder());
		// Copies the panel's background at construction, so the read-only text looks like a plain
		// label.
		area.setBackground(getBackground());
		area.setWrapStyleWord(true);
		area.setLineWrap(true);
		area.setEditable(false);
		area.setText(helpMessage);
		add(area, sHelpArea);

		add(
				new LabelLine(
						Messages
								.getString("JDBCConnectionSetupPanel_Configuration_Line_Label")), "connections-label"); //$NON-NLS-1$ //$NON-NLS-2$

		// The pane gets this panel as its information source, so saving, deleting and selecting
		// saved connections go through the URL methods below.
		add((Component) wire(new JDBCConnectionsPane(this)), "connections-pane"); //$NON-NLS-1$

		add(
				new LabelLine(
						Messages
								.getString("JDBCConnectionSetupPanel1")), "parameters-label"); //$NON-NLS-1$ //$NON-NLS-2$

		urlConfigurationPane = urlPane;
		add(urlConfigurationPane, "url-pane"); //$NON-NLS-1$

		addAction(urlAction);

		// Enabled only while the data source has a non-empty URL; when run, it opens the login
		// dialog through checkAuthInfo.
		AbstractVoidAction changeAction = new AbstractVoidAction(
				Messages.getString("JDBCConnectionSetupPanel_ChangeUserLabel")) {//$NON-NLS-1$

					protected void action() {
						checkAuthInfo();
					}

					protected boolean getEnabled() {
						return hasConnectionInformation();
					}
		};
		add(new Button((AbstractInspectorAction) changeAction), "change-button"); //$NON-NLS-1$
		addAction((AbstractInspectorAction) changeAction);

		// The name "TestConnection" matches the actionDoTestConnection and actionCanTestConnection
		// methods below.
		SimpleWidgetAction<Void> testAction = new SimpleWidgetAction<Void>(
				Messages
						.getString("JDBCConnectionSetupPanel5"), //$NON-NLS-1$
				"TestConnection", this); //$NON-NLS-1$
		add(new Button(testAction), "test-button"); //$NON-NLS-1$
		addAction(testAction);

		// The help area spans the full width at the top. Below it, the label, chooser, label and
		// URL pane stack with gaps of 10, 5, 10 and 5 pixels.
		layout.addConstraint(sHelpArea, cLeft, "_container", cLeft); //$NON-NLS-1$
		layout.addConstraint(sHelpArea, cRight, "_container", cRight); //$NON-NLS-1$
		layout.addConstraint(sHelpArea, cTop, "_container", cTop); //$NON-NLS-1$

		layout.addConstraint("connections-label", cTop, sHelpArea, cBottom, 10); //$NON-NLS-1$
		layout.addConstraint("connections-label", cLeft, sHelpArea, cLeft); //$NON-NLS-1$
		layout.addConstraint("connections-label", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("connections-pane", cTop, "connections-label", cBottom, 5); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("connections-pane", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("connections-pane", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("parameters-label", cTop, "connections-pane", cBottom, 10); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("parameters-label", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("parameters-label", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("url-pane", cTop, "parameters-label", cBottom, 5); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("url-pane", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("url-pane", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		// Both buttons sit at the bottom right, 20 pixels in. The change button shares the test
		// button's bottom edge and sits 10 pixels to its left.
		layout.addConstraint("test-button", cBottom, "_container", cBottom, -20); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("test-button", cRight, "_container", cRight, -20); //$NON-NLS-1$ //$NON-NLS-2$

		layout.addConstraint("change-button", cBottom, "test-button", cBottom); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("change-button", cRight, "test-button", cLeft, -10); //$NON-NLS-1$ //$NON-NLS-2$
	}
	

	/**
	 * Action for testing the connection
	 */
	public void actionDoTestConnection() {
		testConnection(new AbstractAsyncCallback<Connection>() {
			public void success(Connection value) {
				// On failure or cancel, testConnection passes null, so this success dialog appears
				// only when a connection was actually returned.
				if (value != null) {
					JOptionPane
							.showMessageDialog(
									JDBCConnectionSetupPanel.this,
									Messages
											.getString("JDBCConnectionSetupPanel18"), Messages.getString("JDBCConnectionSetupPanel19"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}, new AuthInfoDialog(this));
	}

	/**
	 * Getter for the dataSource
	 */
	public IJDBCDataSource getSource() {
		return dataSource;
	}

	public void setSource(IJDBCDataSource source) {
		dataSource = source;
	}

	/**
	 * The user can test a connection if the source has adequate information
	 */
	public boolean actionCanTestConnection() {
		return hasConnectionInformation();
	}

	/**
	 * Stores any authentication information entered by the user into a
	 * persistant repository
	 */
	public void checkAuthInfo() {
		// Login details are keyed by the resolved URL, not the raw one. The dialog starts with any
		// stored entry; a null result stores nothing. getSave() decides between persistent and
		// session-only storage.
		String url = dataSource.resolveUrl();
		IAuthInfoContext dialog = new AuthInfoDialog(this);
		AuthInfo info = XAuthInfoManager.cInstance.getAuthInfo(url);
		info = dialog.getAuthenticationInfo(url, info);
		if (info != null) {
			if (info.getSave()) {
				XAuthInfoManager.cInstance.setAuthInfo(url, info);
			} else {
				XAuthInfoManager.cInstance.setSessionAuthInfo(url,
						info);
			}
		}
	}

	/**
	 * Tests the database connection in a separate thread
	 */
	public void testConnection(final AbstractAsyncCallback<Connection> sink,
			final IAuthInfoContext authInfo) {
		AsyncUtilities.run(JDBCConnectionSetupPanel.this, Messages
				.getString("JDBCConnectionSetupPanel17"), //$NON-NLS-1$
				new AbstractAsyncTask<Connection>() {
					public Connection run() throws Exception {
						// getSource() is read when the task runs, so a setSource call made before
						// then takes effect.
						return getSource().getConnection(authInfo);
					}

					public void exception(Exception e) throws Exception {
						// A cancel anywhere in the cause chain shows no error dialog. Success or
						// failure, the sink is called exactly once, with null on any exception.
						if (!(ExceptionUtilities.getRootCause(e) instanceof OperationCanceledException)) {
							String errorMessage = e.getClass().getName()
									+ " : " + e.getMessage(); //$NON-NLS-1$
							SubxOptionPane
									.showWrappedMessageDialog(
											JDBCConnectionSetupPanel.this,
											Printf
													.format(
															Messages
																	.getString("JDBCConnectionSetupPanel20"), errorMessage), Messages.getString("JDBCConnectionSetupPanel21"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						}
						sink.success(null);
					}

					@Override
					public void success(Connection value) {
						sink.success(value);
					}
				});
	}

	/**
	 * Tests to make certain there is adequate information provided in the
	 * IJDBCDataSource in order to make a connection test.
	 * 
	 * @return Is there adequate information to make a connection?
	 */
	@Override
	public boolean hasConnectionInformation() {
		// Checks the raw URL, not the resolved one; null or "" gives false, which disables the
		// test and change-user actions.
		if(getSource().getUrl() != null && getSource().getUrl().length() > 0){
			return true;
		}
		return false;
	}

	/**
	 * @see com.dornelix.general.ui.api.widgets.UpdatablePanel#doUpdate()
	 */
	@Override
	public void doUpdate() {
		update();
		if(urlConfigurationPane != null){
			// Makes the URL pane fire its action again after a URL is set from outside, for
			// example when a saved connection is picked.
			urlConfigurationPane.fireAction();
		}
	}

	/** 
	 * @see com.dornelix.general.data.ui.iapi.jdbc.XJDBCConnectionInformation#clear()
	 */
	@Override
	public void clear() {
		if(urlConfigurationPane != null){
			// Empties the URL pane's specification and leaves the data source itself untouched;
			// the chooser calls this when the default entry is picked.
			urlConfigurationPane.setSpecification(null, null);
		}
		
	}

	/** 
	 * @see com.dornelix.general.data.ui.iapi.jdbc.XJDBCConnectionInformation#setSourceURL(java.lang.String)
	 */
	@Override
	public void setSourceURL(String url) {
		// Stores the raw URL; the chooser then calls doUpdate so the URL pane picks up the change.
		getSource().setUrl(url);
		
	}

	/** 
	 * @see com.dornelix.general.data.ui.iapi.jdbc.XJDBCConnectionInformation#getSourceURL()
	 */
	@Override
	public String getSourceURL() {
		return getSource().getUrl();
	}

	/** 
	 * @see com.dornelix.general.data.ui.iapi.jdbc.XJDBCConnectionInformation#getResolvedURL()
	 */
	@Override
	public String getResolvedURL() {
		// New saved entries store this resolved URL, while overwriting an existing entry stores
		// getSourceURL, the raw one.
		return getSource().resolveUrl();
	}

	/** 
	 * @see com.dornelix.general.data.ui.iapi.jdbc.XJDBCConnectionInformation#getComponent()
	 */
	@Override
	public JDBCConnectionSetupPanel getComponent() {
		// The chooser uses this as the parent component for its dialogs.
		return this;
	}

	public URLConfigurationPane getUrlConfigurationPane() {
		return urlConfigurationPane;
	}
}
