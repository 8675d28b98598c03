/*
 * Builds a dialog around the shared proxy-settings preferences pane, with an OK/Cancel button row
 * below it, and shows it over the window that holds a given component. OK commits the pane's edits
 * and Cancel discards them, each before the default close handling runs.
 */
package com.dornelix.document.ui.iapi.net;

import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.preferences.ProxySettingsPreferencesPane;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ProxySettingsDialog {

	private SubxDialog dialog;
	private ProxySettingsPreferencesPane proxyPanel;
	
	private ProxySettingsDialog(Component frame) {
		this.dialog = SubxDialog.createDialog(frame, Messages.getString("ProxySettingsDialog0"), true); //$NON-NLS-1$
		
		DialogContentPane contentPane = new DialogContentPane(new MigLayout("insets dialog, gapy 6")) {
			
			@Override
			public void performOKAction() {
				// The proxyPanel field is only assigned after this anonymous pane is created, but
				// it is read when a button is pressed, so it is set by then.
				proxyPanel.commit();
				super.performOKAction();
			}
			
			@Override
			public void performCancelAction() {
				proxyPanel.cancel();
				super.performCancelAction();
			}
		};
		
		this.proxyPanel = new ProxySettingsPreferencesPane();
		JComponent pane = proxyPanel.getPane();
		pane.setBorder(UIUtilities.NO_BORDER);
		contentPane.add(pane, "grow, push, wrap"); //$NON-NLS-1$
		
		// The button row spans the full width and sits at the bottom-right, 10 pixels below the
		// settings pane.
		contentPane.add(contentPane.createButtonPanel(),  "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$

		this.dialog.setContentPane(contentPane);
	}
	
	public static void showProxySettingDialog(Component comp) {
		ProxySettingsDialog psd = new ProxySettingsDialog(SwingUtilities.getWindowAncestor(comp));
		psd.showDialog();
	}

	private void showDialog() {
		this.dialog.pack();
		this.dialog.centerToOwner();
		// Setting the minimum size only after pack keeps the user from shrinking the dialog below
		// its packed layout size.
		this.dialog.setMinimumSize(this.dialog.getSize());
		this.dialog.setVisible(true);
	}
}
