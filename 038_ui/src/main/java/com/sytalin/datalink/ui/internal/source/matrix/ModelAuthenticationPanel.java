/*
 * Shows a login dialog that asks for one of the document's roles and a password, and returns the
 * session that role's login produced, or null when the dialog does not end with OK. The static
 * helper builds the panel, shows the dialog, and then reads the result and value that the panel
 * stored in the dialog state. performOKAction tries the login. On success it stores the session
 * and finishes through the superclass; on failure it counts down the remaining attempts and shows
 * an error message. Pressing Enter in the password field runs the same path while attempts remain.
 */
package com.sytalin.datalink.ui.internal.source.matrix;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

public class ModelAuthenticationPanel extends DialogContentPane {

	public static XSession getAuthorizedSession(Component parent, QModelDocument document) {
		ModelAuthenticationPanel pane = new ModelAuthenticationPanel(document);
		SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("ModelAuthenticationPanel_LoginMessage"), true); //$NON-NLS-1$
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setVisible(true);
		// The outcome is read only after setVisible returns, and the value cast to XSession is the
		// one performOKAction stored.
		if (dialog.getDialogState().result == ReturnState.State.OK) {
			return (XSession) dialog.getDialogState().value;
		} else {
			return null;
		}
	}

	protected JPasswordField passwordField;
	protected JComboBox<XRole> roleCombo;
	protected JLabel messageLabel;
	protected QModelDocument document;

	/**
	 * Remaining login tries, starting at 4; each failed login lowers it, and at 0
	 * canPerformOKAction turns false, so Enter no longer tries.
	 */
	int attempts = 4;

	public ModelAuthenticationPanel(QModelDocument newFrame) {
		document = newFrame;
		passwordField = new JPasswordField();

		setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$

		// Password prompt label
		add(new JLabel(createHtmlMessage(Messages.getString("ModelAuthenticationPanel_LoginRequired"))), "growx, growy, spanx 2, w 200:300:, h 40!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// All roles label and combo
		add(new JLabel("Role")); //$NON-NLS-1$
		roleCombo = new JComboBox<>(document.getRoles().toArray(new XRole[0]));
		// The first role is preselected, so the role list must hold at least one entry.
		roleCombo.setSelectedIndex(0);
		roleCombo.setEnabled(true);
		roleCombo.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			// After a role is picked, the password text is selected so that typing replaces it.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Ensure that focus is moving towards the password field.
				passwordField.requestFocusInWindow();
				passwordField.selectAll();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

		});
		add(roleCombo, "grow, wrap, wmax 300"); //$NON-NLS-1$

		// Password label and text field
		add(new JLabel("Password")); //$NON-NLS-1$
		// Enter in the password field submits only while attempts remain.
		passwordField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (canPerformOKAction()) {
					performOKAction();
				}
			}

		});
		add(passwordField, "grow,wrap"); //$NON-NLS-1$

		// Error message label
		messageLabel = new JLabel(""); //$NON-NLS-1$
		messageLabel.setForeground(UIManager.getColor("Label.errorForeground")); //$NON-NLS-1$
		add(messageLabel, "spanx 2, growx, growy, w 200:300:, h 40!, wrap"); //$NON-NLS-1$

		add(createOKCancelButtons(), "spanx 2,alignx right,wrap"); //$NON-NLS-1$

	}

	@Override
	public void performOKAction() {

		// Clears the previous error before the new attempt.
		messageLabel.setText(""); //$NON-NLS-1$
		XRole selectedItem = (XRole) roleCombo.getSelectedItem();
		XSession session = selectedItem.login(new String(passwordField.getPassword()));
		if (session == null) {
			attempts--;
			// With 4 tries, the first three failures show LoginFailed and the fourth shows
			// TooManyLogins, leaving attempts at 0.
			if (attempts > 0) {
				messageLabel.setText(createHtmlMessage(Messages.getString("ModelAuthenticationPanel_LoginFailed"))); //$NON-NLS-1$
			} else {
				messageLabel.setText(createHtmlMessage(Messages.getString("ModelAuthenticationPanel_TooManyLogins"))); //$NON-NLS-1$
			}
			update();

		} else {
			// The session must be stored before super.performOKAction so that getAuthorizedSession
			// finds it.
			dialog.getDialogState().value = session;
			super.performOKAction();
		}
	}

	public boolean canPerformOKAction() {
		return attempts > 0;
	}

	@Override
	public void performCancelAction() {
		super.performCancelAction();
	}

	/**
	 * The HTML wrapper makes the labels render the message as HTML.
	 */
	private String createHtmlMessage(String message) {
		StringBuilder msg = new StringBuilder("<html><p>"); //$NON-NLS-1$
		msg.append(message);
		msg.append("</p><html>"); //$NON-NLS-1$
		return msg.toString();
	}
}
