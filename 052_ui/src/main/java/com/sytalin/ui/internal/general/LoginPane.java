/*
 * A Swing pane that asks for a role and a password, drawn as a bordered panel centred on a gray
 * background. With a ModelFrame, Login and Cancel are handed to that frame's doLogin and
 * cancelLogin. Without one, the pane logs in through the selected role itself, keeps the resulting
 * session and hides the dialog passed to setDialog, which must be set before the user acts or the
 * dialog stays open.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

public class LoginPane extends JComponent {

	/** The frame whose login this pane covers; null when the pane sits in a login dialog. */
	ModelFrame frame;
	JPasswordField passwordField;
	JLabel messageLabel;
	/** Dialog mode: the dialog to close and the session the login gave. */
	SubxDialog dialog;
	XSession session;

	/**
	 * Sets frame only after the private constructor returns; no login or cancel can run during
	 * construction, so the brief null frame is never seen.
	 */
	public LoginPane(ModelFrame newFrame, XRole initialRole) {
		this(newFrame.getDocument().getRoles(), Optional.ofNullable(initialRole));
		frame = newFrame;
	}

	/** A pane for a login dialog; {@link #getSession()} holds the result once it closes. */
	public LoginPane(QModelDocument document, Optional<XRole> initialRole) {
		this(document.getRoles(), initialRole);
	}

	private LoginPane(List<XRole> roles, Optional<XRole> initialRole) {
		setOpaque(true);

		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(Color.black, 5));
		panel.setLayout(new MigLayout("insets dialog, gapy 6"));
		panel.add(new JLabel(Messages.getString("LoginPane_RoleLabel"))); //$NON-NLS-1$
		final JComboBox<XRole> combo = new JComboBox<>(roles.toArray(new XRole[roles.size()]));
		// orElseGet reads the thread's current session only when no initial role is given; a role
		// not in the list leaves the non-editable combo box on its first item.
		combo.setSelectedItem(initialRole.orElseGet(() -> CurrentSession.getThreadCurrentSession().getRole()));
		combo.setEnabled(true);
		combo.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Runs both when a role is picked and when the list is dismissed, moving focus to
				// the password and selecting its text so the next keystrokes replace it.
				passwordField.requestFocusInWindow();
				passwordField.selectAll();
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});
		panel.add(combo, "grow, wrap, wmax 300"); //$NON-NLS-1$

		panel.add(new JLabel(Messages.getString("LoginPane_PasswordLabel"))); //$NON-NLS-1$
		passwordField = new JPasswordField();
		// Pressing Enter here and the Login button pass the same role and password.
		passwordField.addActionListener(e -> login((XRole) combo.getSelectedItem(), new String(passwordField.getPassword())));
		panel.add(passwordField, "grow,wrap"); //$NON-NLS-1$
		messageLabel = new JLabel();
		messageLabel.setForeground(Color.red);
		// hidemode 3 lets the hidden label take no space, so the panel grows only while a message
		// is shown.
		panel.add(messageLabel, "span, hidemode 3, wrap"); //$NON-NLS-1$
		messageLabel.setVisible(false);
		panel.add(new JButton(new AbstractAction(Messages.getString("LoginPane_LoginButton")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {
				login((XRole) combo.getSelectedItem(), new String(passwordField.getPassword()));
			}
		}), "split, spanx 2, tag ok"); //$NON-NLS-1$
		panel.add(new JButton(new AbstractAction(Messages.getString("LoginPane_CancelButton")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		}), "tag cancel"); //$NON-NLS-1$

		add(panel);
	}

	/**
	 * In dialog mode a null session from role.login counts as a wrong password: the message is
	 * shown and the dialog stays open for another try. Each attempt overwrites session.
	 */
	private void login(XRole role, String password) {
		if (frame != null) {
			frame.doLogin(role, password);
			return;
		}
		session = role.login(password);
		if (session == null)
			setMessage(Messages.getString("ModelFrame_InvalidPasswordMsg"));
		else if (dialog != null)
			dialog.setVisible(false);
	}

	/**
	 * Clearing session means callers read null from getSession after a cancel.
	 */
	private void cancel() {
		if (frame != null)
			frame.cancelLogin();
		else {
			session = null;
			if (dialog != null)
				dialog.setVisible(false);
		}
	}

	public void setDialog(SubxDialog dialog) {
		this.dialog = dialog;
	}

	/** The session of the last successful dialog login, or null. */
	public XSession getSession() {
		return session;
	}

	public void initialize() {
		passwordField.requestFocusInWindow();
	}

	/**
	 * A null message hides the label; revalidate makes the panel lay out again, since the label
	 * takes space only while visible.
	 */
	public void setMessage(String message) {
		messageLabel.setText(message);
		messageLabel.setVisible(message != null);
		revalidate();
	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(Color.gray);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	@Override
	public void doLayout() {
		Component c = getComponents()[0];
		Dimension d = c.getPreferredSize();
		c.setBounds((getWidth() - d.width) / 2, (getHeight() - d.height) / 2, d.width, d.height);
	} // doLayout

}
