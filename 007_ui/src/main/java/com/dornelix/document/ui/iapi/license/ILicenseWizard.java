/*
 * Gives license wizard pages access to the license manager and a way to request an application
 * restart.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.general.ui.api.wizard.IWizlet;

/**
 * Wizlet interface for license related wizards.
 */
public interface ILicenseWizard extends IWizlet
{
	public XLicenseManager manager();
	public void restartApplication();
}
