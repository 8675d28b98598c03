/*
 * Shared base for the license wizard panes. It binds each pane to an ILicenseWizard and caches
 * that wizard's license manager in manager, which subclasses use for validity checks. It exposes
 * the wizard state as an ActivationState and holds nextPane for subclasses to set. It also picks a
 * support phone number from the default locale.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;

import java.util.Locale;

public abstract class AbstractLicenseWizardPane extends WizardPane {

    private static final String sSytalinPhone = "1-800-555-0100"; //$NON-NLS-1$
    private static final String sInternationalSytalinPhone = "+44 20 7946 0000";  //$NON-NLS-1$

    public AbstractLicenseWizardPane(ILicenseWizard wizardContext) {
        setWizardContext(wizardContext);
    }

    protected WizardPane nextPane;
    public WizardPane getNextPane() {
        return nextPane;
    }
    public LicenseWizlet.ActivationState getActivationState() {
        return (LicenseWizlet.ActivationState)getState();
    }

    protected XLicenseManager manager;
    @Override
    public void setWizardContext(IWizardContext context) {
        super.setWizardContext(context);
        // A null context leaves manager as it was; a non-null one must be an ILicenseWizard or the
        // cast fails.
        if (context != null) {
            manager = ((ILicenseWizard)context).manager();
        }
    }

    @Override
    public ILicenseWizard getWizardContext() {
        return (ILicenseWizard)super.getWizardContext();
    }

    public static String getSupportPhoneNumber() {
       Locale locale = Locale.getDefault();
       if (locale == Locale.US || locale == Locale.CANADA) return sSytalinPhone;
       return sInternationalSytalinPhone;
    }

}
