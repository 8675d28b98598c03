/*
 * Wraps a license manager and opens its Swing windows. runLicensePanel builds a wizard titled with
 * the application's short name and starts it at a LicenseWizlet. showLicenseDialog shows the
 * current license panel instead. Both use the manager given to the constructor.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.core.iapi.license.QLicenseManager;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.ui.iapi.wizard.Wizard;

import java.awt.Frame;
import java.text.MessageFormat;

/**
 *  ui for command tasks needed by license manager
 */
public class LicenseManagerUI {
    protected QLicenseManager manager;
    
    public LicenseManagerUI(QLicenseManager licenseManager) {
        this.manager = licenseManager;
    }
    

    public void runLicensePanel(Frame parentFrame){
        runLicenseWizard(parentFrame);
    }

    public void showLicenseDialog(Frame parentFrame)  {
        showAlreadyActivatedDialog(parentFrame, manager);
    }

    protected void showAlreadyActivatedDialog(Frame parent, QLicenseManager manager) {
        // Passes the field manager, not the parameter, together with this object.
        CurrentLicensePanel.runCurrentLicensePanel(parent, this.manager, this);        
    }
    
    protected void runLicenseWizard(Frame parentFrame) {
        String appName = manager.getApplication().getApplicationShortName();
        // The localized title pattern gets the application's short name as its first argument.
        Wizard wizard = new SytalinWizard(MessageFormat.format(Messages.getString("LicenseWizard0"),appName)); //$NON-NLS-1$

        LicenseWizlet wizlet = new LicenseWizlet(wizard, this.manager, appName);
        wizard.setInitialWizlet(wizlet);
        wizard.run(parentFrame);  
   }
}
