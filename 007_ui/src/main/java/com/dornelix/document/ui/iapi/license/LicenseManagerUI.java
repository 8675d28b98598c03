/*
 * Shows the licensing UI for an application. When LicenseManager.cTimeBombDate is positive it only
 * displays the manager's license status in a small dialog; otherwise it runs the license wizard,
 * built around a LicenseWizlet that shares the given manager.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.document.core.iapi.license.LicenseManager;
import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.wizard.Wizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class LicenseManagerUI
{
	protected XLicenseManager manager;
	
	public LicenseManagerUI(XLicenseManager manager)
	{
		this.manager = manager;
	}
	
	/**
	 * Disposes the status dialog; with the window close control disabled, this button is the only
	 * way to dismiss it.
	 */
	private static class ButtonAction implements ActionListener
	{
		SubxDialog dialog;
		ButtonAction(SubxDialog dialog)
		{
			this.dialog = dialog;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			dialog.dispose();
		}
	}

	public void runLicensePanel(Frame owner, String applicationName)
	{
		// Any positive value takes the status-only path; zero or a negative value runs the wizard.
		if (LicenseManager.cTimeBombDate > 0)
		{
			SubxDialog dialog = new SubxDialog(owner, Messages.getString("LicenseManagerUI0"), true); //$NON-NLS-1$
			dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			dialog.setResizable(false);
			SubxLayout layout = new SubxLayout();
			JPanel panel = new JPanel();
			panel.setBorder(new EmptyBorder(10, 10, 10, 10));
			panel.setLayout(layout);
			JLabel label = new JLabel(manager.licenseStatus());
			panel.add(label, "label"); //$NON-NLS-1$
			JButton button = new JButton(Messages.getString("LicenseManagerUI2")); //$NON-NLS-1$
			panel.add(button, "button"); //$NON-NLS-1$
			button.addActionListener(new ButtonAction(dialog));

			// Places the label at the top, centered, and the button 10 pixels below the label's
			// bottom edge, centered on the label.
			layout.addConstraint("label", SubxLayoutConstants.cTop, "_container", SubxLayoutConstants.cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			layout.addConstraint("label", SubxLayoutConstants.cHorizontalCenter, "_container", SubxLayoutConstants.cHorizontalCenter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			layout.addConstraint("button", SubxLayoutConstants.cTop, "label", SubxLayoutConstants.cBottom, 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			layout.addConstraint("button", SubxLayoutConstants.cHorizontalCenter, "label", SubxLayoutConstants.cHorizontalCenter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			dialog.setContentPane(panel);
			// Packing first gives the dialog its size, so centering on the owner uses the real
			// dimensions.
			dialog.pack();
			SubxDialog.centerToOwner(dialog);
			dialog.setVisible(true);
		}
		else
		{
			runLicenseWizard(owner, applicationName);
		}
	}
	
	protected void runLicenseWizard(Frame owner, String applicationName)
	{
		// The window title is the formatted wizard title with the application name filled in.
		Wizard wizard = new Wizard(Printf.format(Messages.getString("LicenseWizard0"), applicationName)); //$NON-NLS-1$
		LicenseWizlet wizlet = new LicenseWizlet(wizard, manager, applicationName);
		wizard.setInitialWizlet(wizlet);
		wizard.run(owner);
	}

}
