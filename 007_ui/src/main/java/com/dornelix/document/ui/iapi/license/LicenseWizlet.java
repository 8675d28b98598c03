/*
 * Drives the license wizard. It holds the license manager and one ActivationState object shared by
 * all its panes, starts at the initial license pane, resets the manager on cancel and can ask the
 * user to restart the application.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.wizard.SimpleWizlet;

import javax.swing.SwingUtilities;

/**
 * Main wizlet for all license related actions.
 */
public class LicenseWizlet extends SimpleWizlet implements ILicenseWizard
{
	protected XLicenseManager manager;

	/**
	 * Mutable state passed between the wizard pages: the chosen activation method, the result, the
	 * error text, the serial data and the keys. It starts with web activation and no success.
	 */
	public static class ActivationState
	{
		public static final int cWeb = 0;
		public static final int cPhone = 1;
		public static final int cBrowser = 2;
		
		/**
		 * Holds one of cWeb, cPhone or cBrowser.
		 */
		public int activationMethod;
		public boolean success;
		
		/**
		 * The manager's error text from the last attempt; activation sets it to null on success.
		 */
		public String errorMessage;
		
		public String serialNumberString = null;
		public String serialNumber = null;
		public String installationId = null;
		
		public String activationKeyString = null;
		
		public boolean isReactivation = false;
		
		private XLicenseManager manager;
		
		public ActivationState(XLicenseManager manager)
		{
			this.manager = manager;
			activationMethod = cWeb;
			success = false;
		}

		/**
		 * The raw text is always stored, but the filtered serial and installation id are
		 * recomputed only for a valid serial, so an invalid entry keeps the values derived from
		 * the last valid one.
		 */
		public void setSerialNumber(String string)
		{
			serialNumberString = string;
			if (manager.isValidSerialNumber(string))
			{
				serialNumber = XLicenseManager.Util.filterLicenseString(serialNumberString);
				installationId = manager.generateInstallationId(string, true);
			}				
		}
		
	}
	
	public LicenseWizlet(XWizard wizard, XLicenseManager manager, String applicationName)
	{
		super(wizard, new ActivationState(manager));
		this.manager = manager;
		setInitialPane(new InitialLicensePane(this, applicationName));
	}
	
	@Override
	public XLicenseManager manager()
	{
		return manager;
	}
	
	@Override
	public void cancel()
	{
		// Resets the manager before the base cancel runs.
		manager().reset();
		super.cancel();
	}
	
	@Override
	public void restartApplication()
	{
		String message = Printf.format(Messages.getString("LicenseWizard_RestartMsg"), manager.getApplication().getApplicationShortName()); //$NON-NLS-1$
		String details = Messages.getString("LicenseWizard_RestartDetail"); //$NON-NLS-1$
		ReturnState.State result = SubxOptionPane.showConfirmWithDetailsDialog(getWizard().getComponent(), message, Messages.getString("LicenseWizard_RestartTitle"), details, false); //$NON-NLS-1$
		// Restarts only on a Yes answer, deferred with invokeLater so it runs after the current
		// event handling has returned.
		if (result == ReturnState.State.Yes)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					DocumentUIApplication.runningInstance().doRestart(null);
				}
			});
		}
	}

}
