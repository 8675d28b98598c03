/*
 * Shows a dialog built around the proxy settings preferences pane. OK commits the pane's edits and
 * Cancel discards them, each before the base handling runs. The static entry point finds the
 * window that holds the given component, uses it as the owner, and then packs, centres and shows
 * the dialog.
 */
package com.dornelix.document.ui.iapi.license;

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
	
	private ProxySettingsDialog(Component frame){

		dialog = SubxDialog.createDialog(frame, Messages.getString("ProxySettingsDialog0"), true); //$NON-NLS-1$
		
		DialogContentPane contentPane = new DialogContentPane(new MigLayout("insets dialog, gapy 6"))
		{
			// to commit changes
			@Override
			public void performOKAction() {
				
				proxyPanel.commit();
				super.performOKAction();
			}
			
			// to cancel changes
			@Override
			public void performCancelAction() {
				proxyPanel.cancel();
				super.performCancelAction();
			}
		};
		
	    // The OK and Cancel overrides above read proxyPanel only when a button fires, so it just
	    // has to be assigned before the dialog is shown.
	    proxyPanel = new ProxySettingsPreferencesPane();
		JComponent pane = proxyPanel.getPane();
		pane.setBorder(null);
		
		contentPane.add(pane, "grow, push, wrap"); //$NON-NLS-1$
		
		contentPane.add(contentPane.createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");//$NON-NLS-1$
	    
		dialog.setContentPane(contentPane);	
	}
	
	public static void showProxySettingDialog(Component comp)
	{
		ProxySettingsDialog psd = new ProxySettingsDialog(SwingUtilities.getWindowAncestor(comp));
		
		psd.showDialog();
	}
	
	private void showDialog() {
		dialog.pack();
		dialog.centerToOwner();
		// The minimum size is taken after pack, so the user can enlarge the dialog but cannot
		// shrink it below its packed layout.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setVisible(true);
	}
}
