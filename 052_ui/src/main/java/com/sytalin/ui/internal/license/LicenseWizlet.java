/*
 * Defines the wizard step that drives license activation. ActivationState gathers the user's
 * details, serial number, activation key and the manager's latest result, and the wizlet picks its
 * first pane from that state. The state is seeded from the manager's subscription license info. A
 * pending confirmation therefore resumes at the confirmation pane with the stored serial and key,
 * and otherwise the wizard starts at the initial license pane. Cancelling resets the manager
 * before the base cancel runs.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.core.iapi.license.ActivationStatus;
import com.sytalin.core.iapi.license.LicenseInfo;
import com.sytalin.core.iapi.license.LicenseUtilities;
import com.sytalin.core.iapi.license.QLicenseManager;
import com.sytalin.core.internal.license.LicenseManager;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.wizard.SimpleWizlet;

import java.util.Optional;
import java.util.regex.Pattern;

public class LicenseWizlet extends SimpleWizlet {

    /**
     * state object holding all info for license activation gathered during wizard
     */
    public static class ActivationState {
        
        /**
         * Activation method codes; the constructor always starts with cWeb.
         */
        public final static int cWeb = 0;
        public final static int cPhone = 1;
        
        protected int activationMethod;
        /**
         * Taken from the stored license info at construction, then overwritten by each setResult
         * call.
         */
        protected boolean activationKeyConfirmationNeeded = false;
        
        /**
         * Stays null until the user enters a serial number or a pending confirmation restores it.
         */
        private String serialNumberString = null;
        private String installationId = null;
        private String email = null;
        private String firstName = null;
        private String lastName = null;
        private String activationKeyString = null;
        private boolean optIntoProductNotification = false;
        /**
         * Null until setResult is called; getStatus and isSuccess treat null as no result, giving
         * null and false.
         */
        private QLicenseManager.ActivationResult result;
        private String message;
        
        public ActivationState(QLicenseManager manager) {
            activationMethod = cWeb;
            // Casts to the concrete LicenseManager, so any other QLicenseManager implementation
            // fails here with a ClassCastException.
            LicenseInfo info = ((LicenseManager)manager).getSubscriptionLicenseInfo();
            // Keeps the installation id in the formatted form produced by LicenseUtilities rather
            // than the raw value.
            installationId = LicenseUtilities.getFormattedString(manager.getInstallationId(), 4);
            firstName = info.getFirstName();
            lastName = info.getLastName();
            email = info.getUserEmail();
            activationKeyConfirmationNeeded = info.isNeedsConfirmation();

            // The serial number and activation key are restored only when a confirmation is
            // pending, so the confirmation pane opens with them already filled in.
            if(activationKeyConfirmationNeeded) {
                this.serialNumberString = LicenseUtilities.getFormattedString(info.getSerialNumber(), 5);
                activationKeyString = info.getActivationId();
            }
        }
        
        public void setSerialNumber(String serialNumberString) {
            this.serialNumberString = serialNumberString;
        }

        public String getSerialNumber() {
            return(this.serialNumberString);
        }
        
        public void setEmail(String email) {
            this.email = email;
        }
        public String getEmail() {
            return(email);
        }

        public void setResult(QLicenseManager.ActivationResult result) {
            this.result = result;
            // A null result clears both the message and the confirmation flag, so values from an
            // earlier attempt do not carry over.
            setMessage(result != null ? result.getMessage() : null);            
            // Confirmation is needed only when a result exists and asks for it. For example, a
            // successful result with isNeedsConfirmation true makes ProcessActivationPane advance
            // to the confirmation pane.
            setActivationKeyConfirmationNeeded(result != null && result.isNeedsConfirmation());            
        }
                
        public ActivationStatus getStatus () {
            return result != null ? result.getStatus() : null;
        }
               

        public void setMessage(String message) {
            this.message = message;
        }
        
        public Optional<String> getMessage () {
            // Wrapped in Optional so each caller picks its own fallback, as ProcessActivationPane
            // does with "Success" or an empty string.
            return Optional.ofNullable(message);
        }
        
        public boolean isSuccess() {
            return (result != null && result.isSuccess());
        }
        
        /**
         * @return installation id
         */
        public String getInstallationId() {
            return this.installationId;
        }
        
        public void setInstallationId(String installationId) {
            this.installationId = installationId;
        }
        
        
        public String getFirstName() {
            return this.firstName;
        }
        
        public void setFirstName(String name) {
            this.firstName = name;
        }
        
        public String getLastName() {
            return this.lastName;
        }
        
        public void setLastName(String name) {
            this.lastName = name;
        }
        
        public String getActivationKeyString() {
            return this.activationKeyString;
        }
        
        public void setActivationKeyString(String key) {
            this.activationKeyString = key;
        }
        
        public boolean isActivationKeyConfirmationNeeded() { return this.activationKeyConfirmationNeeded; }
        public void setActivationKeyConfirmationNeeded(boolean needed) { this.activationKeyConfirmationNeeded = needed; }
        
        private Pattern pattern = Pattern.compile("([\\w-\\.]+)@(?:([\\w\\-]+\\.)+)([a-zA-Z]{2,4})");
        
        public boolean isValidEmail (String email) {
            boolean isValid = false;
            // Null or whitespace-only input is rejected before matching. Other input is matched
            // untrimmed, so leading or trailing spaces also make it invalid.
            if (email != null && email.trim().length() > 0) {
                isValid = pattern.matcher(email).matches();
            }
            return isValid;

        }

        public boolean isOptIntoProductNotification() {
            return optIntoProductNotification;
        }

        public void setOptIntoProductNotification(boolean optIntoProductNotification) {
            this.optIntoProductNotification = optIntoProductNotification;
        }
    }

    
    protected QLicenseManager manager;
    
    public LicenseWizlet(XWizard wizard, QLicenseManager manager, String appName) {
        // A fresh state is created from the manager and handed to SimpleWizlet; the check below
        // reads it back through getState.
        super(wizard, new ActivationState(manager));
        this.manager = manager;
        
        // check if need to restart at confirmation pane
        if(((ActivationState)getState()).isActivationKeyConfirmationNeeded()) {
            // Resumes an activation that still awaits key confirmation instead of starting from
            // the first pane.
            setInitialPane(new ConfirmActivationPane(this));
        } else {
            setInitialPane(new InitialLicensePane(this,appName));
        }
    }

    public QLicenseManager manager() {
        return this.manager;
    }
    
    /**
     * reset the license manager on cancel
     */
    @Override
    public void cancel() {
        // Resets the manager first, then lets the base class carry out the cancel.
        this.manager().reset();
        super.cancel();
    }

}
