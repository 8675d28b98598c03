/*
 * Decides whether the current user has accepted the license by reading a per-user boolean
 * preference. checkLicensed returns true at once when the flag is set. Otherwise it opens a dialog
 * with a localized introduction and an HTML license text, then reads the flag again once
 * setVisible returns. Only the accept button writes and flushes the flag, so declining or closing
 * the dialog leaves the check false.
 */
package com.sytalin.ui.internal;

import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.io.IOException;
import java.net.URL;
import java.util.prefs.BackingStoreException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class LicenseAgreement
extends DialogContentPane
{
    private static final int LICENSE_VERSION = 1;
    /**
     * The version is part of the key, so version 1 gives "license_agreement1"; raising
     * LICENSE_VERSION yields a key nobody has set yet, and every user is asked to accept again.
     */
    public static final String LICENSE_AGREEMENT_KEY = "license_agreement" + LICENSE_VERSION;

    public static boolean isLicenseAgreed()
    {
        // A missing key reads as false, so a new user counts as not agreed.
        return PreferencesProvider.instance().getUserPreferences().getBoolean(LICENSE_AGREEMENT_KEY,
                                                                              false);
    }
    
    public static void licenseAccepted()
    {
        IPreferences prefs = PreferencesProvider.instance().getUserPreferences();
        prefs.putBoolean(LICENSE_AGREEMENT_KEY, true);
        // Flushing at once stores acceptance even if the application ends before a later save; a
        // failed flush is only logged and never reaches the caller.
        try
        {
            prefs.flush();
        }
        catch(BackingStoreException e)
        {
            StaticLoggerFactory.getLogger(LicenseAgreement.class).warn("License agreement preference failed to flush");
        }
        
    }
    
    public static boolean checkLicensed()
    {
        // Short-circuit evaluation shows the dialog only when the flag is not already set.
        return isLicenseAgreed() || showLicenseAgreement();
    }
    
    
    
    private static boolean showLicenseAgreement()
    {
        SubxDialog dialog = SubxDialog.createDialog(null, Messages.getString("LicenseAgreement.DialogTitle"), true);
        LicenseAgreement contents = new LicenseAgreement(dialog);
        dialog.setContentPane(contents);
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);
        // The result comes from the preference rather than from the dialog, because
        // performOKAction is the only path in this class that sets it.
        return isLicenseAgreed();
    }

    private LicenseAgreement(SubxDialog aDialog)
    {
        super(aDialog);
        
        setLayout(new MigLayout("insets dialog"));
        
        String intro = Messages.getString("LicenseAgreement.Introduction");
        JTextArea introArea = UIUtilities.createNonInteractiveTextArea(this, intro);
        // deriveFont with a float changes only the size to 12 points, keeping the family and
        // style.
        introArea.setFont(introArea.getFont().deriveFont(12.0F));
        introArea.setSize(600, 200);
        add(introArea, "w 600, wrap");
        
        // Without a leading slash, Class.getResource resolves the name relative to this class's
        // package.
        URL htmlUrl = getClass().getResource("Sytalin License.html");
        
        JEditorPane htmlText;
        try
        {
            htmlText = new JEditorPane(htmlUrl);
        }
        catch(IOException e)
        {
            // A failure to load the page is rethrown unchecked, so it propagates out of
            // showLicenseAgreement before setVisible and no dialog is shown.
            throw new RuntimeException(e);
        }
        
        add(new JScrollPane(htmlText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "w 600, h 300, grow, push, wrap 20");
        
        // Accept is routed to the overridden performOKAction, which records acceptance; decline
        // goes to the inherited cancel handling, which records nothing.
        SimpleAction accept = new SimpleAction(Messages.getString("LicenseAgreement.AcceptButton"), this::performOKAction);
        SimpleAction decline = new SimpleAction(Messages.getString("LicenseAgreement.DeclineButton"), this::performCancelAction);
        add(createButtonPanel(new AbstractSubxAction[] {accept, decline}, "ok, cancel"), "pushx, growx, wrap");
    }
    
    @Override
    public void performOKAction()
    {
        // Acceptance is stored before the inherited OK handling runs, so the flag is already set
        // when the caller reads it back.
        licenseAccepted();
        super.performOKAction();
    }
    
    
}
