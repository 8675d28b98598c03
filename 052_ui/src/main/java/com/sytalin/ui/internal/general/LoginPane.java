package com.sytalin.ui.internal.general;

import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

/**
 * Gray overlay that centres a single login panel. doLayout positions only child 0, so this panel
 * must stay the only child.
 */
public class LoginPane extends JComponent {

	ModelFrame frame;
	JPasswordField passwordField;

	public LoginPane(ModelFrame newFrame, XRole initialRole) {
		frame = newFrame;

		setOpaque(true);

		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(Color.black, 5));
		panel.setLayout(new MigLayout("insets dialog, gapy 6"));
		panel.add(new JLabel(Messages.getString("LoginPane_RoleLabel"))); //$NON-NLS-1$
		final JComboBox combo = new JComboBox(newFrame.getDocument().getRoles().toArray());
		// Selects initialRole when given, otherwise the session's current role. For this
		// non-editable combo, a role missing from the document's list leaves the selection
		// unchanged.
		combo.setSelectedItem((initialRole != null) ? initialRole : CurrentSession.getThreadCurrentSession().getRole());
		combo.setEnabled(true);
		combo.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// This fires whether the popup closes by choice or by cancel. Focus moves to the
				// password field with its text selected, so typing replaces it. The field is
				// assigned later in the constructor but exists before any popup can open.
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
		passwordField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter here and the Login button must pass the same role and password to
				// doLogin.
				frame.doLogin((XRole) combo.getSelectedItem(), new String(passwordField.getPassword()));
			}
		});
		panel.add(passwordField, "grow,wrap"); //$NON-NLS-1$
		panel.add(new JButton(new AbstractAction(Messages.getString("LoginPane_LoginButton")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.doLogin((XRole) combo.getSelectedItem(), new String(passwordField.getPassword()));
			}
		}), "split, spanx 2, tag ok"); //$NON-NLS-1$
		panel.add(new JButton(new AbstractAction(Messages.getString("LoginPane_CancelButton")) { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.cancelLogin();
			}
		}), "tag cancel"); //$NON-NLS-1$

		add(panel);
	}

	public void initialize() {
		// Has effect only once the pane is displayable and showing.
		passwordField.requestFocusInWindow();
	}

	public void setMessage(String message) {

	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(Color.gray);
		// Fills every pixel without calling super, which setOpaque(true) requires.
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	@Override
	public void doLayout() {
		Component c = getComponents()[0];
		Dimension d = c.getPreferredSize();
		// Centres the panel at its preferred size. Example: width 400, preferred 300, x = 50. When
		// the pane is smaller, the offsets go negative and the panel is cut evenly on both sides.
		c.setBounds((getWidth() - d.width) / 2, (getHeight() - d.height) / 2, d.width, d.height);
	} // doLayout

}
