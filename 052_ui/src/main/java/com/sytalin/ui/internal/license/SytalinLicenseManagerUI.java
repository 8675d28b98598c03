/*
 * Shows the license wizard for an application inside a SytalinWizard window: the constructor
 * passes the manager to the superclass, and runLicenseWizard titles the wizard from the
 * "LicenseWizard0" message pattern, makes a LicenseWizlet its first step and runs it over the
 * owner frame.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.document.ui.iapi.license.LicenseManagerUI;
import com.dornelix.document.ui.iapi.license.LicenseWizlet;
import com.dornelix.document.ui.iapi.license.Messages;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.iapi.wizard.Wizard;

import java.awt.Frame;

public class SytalinLicenseManagerUI extends LicenseManagerUI
{
    public SytalinLicenseManagerUI(XLicenseManager manager)
    {
        super(manager);
    }

    // Run a license wizard using the specified properties
    protected void runLicenseWizard(Frame owner, String applicationName)
    {
        Wizard wizard = new SytalinWizard(
                Printf.format(Messages.getString("LicenseWizard0"),
                new Object[] { applicationName } ));

        // The initial wizlet has to be set before run, because run starts from it.
        LicenseWizlet wizlet = new LicenseWizlet(wizard, manager,
                applicationName);
        wizard.setInitialWizlet(wizlet);

        wizard.run(owner);
    }
}
