package com.sytalin.core.internal.license;

import com.sytalin.core.iapi.license.ActivationStatus;
import com.sytalin.core.iapi.license.ILicenseActivationService;
import com.sytalin.core.iapi.license.ILicensor;
import com.sytalin.core.iapi.license.LicenseInfo;
import com.sytalin.core.iapi.license.LicenseUtilities;
import com.sytalin.core.iapi.license.QLicenseManager;
import com.sytalin.core.internal.license.oem.OEMLicense;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.testutil.Flags;

import java.util.Date;

import org.slf4j.Logger;

/**
 * The main class that determines if the application can be used. 
 */
public class LicenseManager implements QLicenseManager {
    private static final Logger logger = StaticLoggerFactory.getLogger(LicenseManager.class);

    private static final int NUMBER_OF_DAYS_BETWEEN_CHECKS = 2;
    
    /**
     * This is the Application ID from earlier installations.
     * 
     */
    private static final int LEGACY_APPLICATION_ID = 0x3f;
    
    /**
     * The application ID used for subscription and trial licenses.
     */
    public static final int APPLICATION_ID = 117;
    
    /**
     * This system property forces the activation to be checked.
     */
    public static final boolean TEST_ACTIVATION = 
            SystemPropertyUtilities.getBooleanProperty("sytalin.license.TestActivation", false); //$NON-NLS-1$

    /**
     * This stores the active license.
     */
    private AbstractLicense activeLicense;

    /**
     * This is the installation ID that this program is installed for.
     * This is usually generated when the user installs the application.
     */
    private String installationId;

    /**
     * This service is used to activate a licnese with a serial number.
     */
    protected ILicenseActivationService activationService;

    /**
     * The application integration class.
     */
    protected ILicensor licensor;
    
    /**
     * Initialize a LicenseManager.
     *  
     * @param licensor The application integration class.
     * @param activationService The service used to activate and check licenses.
     */
    public LicenseManager(ILicensor licensor, ILicenseActivationService activationService) {
        this.licensor = licensor;
        this.activationService = activationService;
        // The ID is generated before any license is read, so a license with nothing stored has a
        // default. initializeLicense then replaces it with the ID that the chosen license reports.
        installationId = activationService.generateInstallationId();
        initializeLicense();
    }
    
    /**
     * @see com.sytalin.core.iapi.license.QLicenseManager#reset()
     */
    @Override
    public void reset() {
        // Re-runs license selection from stored preferences. For a subscription this may also
        // start an activation check.
        activeLicense = null;
        initializeLicense();
    }
    
    protected AbstractLicense getActiveLicense() {
        return activeLicense;
    }
    
    /**
     * Determine the correct license to use.
     */
    private void initializeLicense() {
        // First look for an OEM license.
        activeLicense = determineLicenseToUse();
        // Adopt the chosen license's stored installation ID. Later activations and every new
        // SubscriptionLicense built here then use the ID the license was saved with, not the
        // freshly generated one.
        installationId = activeLicense.getInstallationId();

        // Only subscriptions are checked against the activation service; OEM and trial licenses
        // never are.
        if (activeLicense instanceof SubscriptionLicense) {
            checkActivation();
        }
    }

    /**
     * This method chooses in priority order what license should be used.
     * 
     * 1) OEM License
     * 2) Subscription License - a user might have activated this license
     * 3) Default to a trial license.
     * 
     * If we eventually support multiple trial periods, we could implement
     * some sort of logic here that uses the one that has the latest expiration
     * date.
     * 
     * @return the AbstractLicense to use
     */
    private AbstractLicense determineLicenseToUse() {
        // This installation may have come with an OEM deploy.  
        // Look there first.
        OEMLicense oem = new OEMLicense(
                licensor.getUserPreferences(), 
                licensor.getApplicationShortName(), LEGACY_APPLICATION_ID); 
        
        // A valid OEM license always wins, even over an activated subscription.
        if (oem.isValid())
            return oem;
        
        // If the current OEM is not valid, then look to determine if there is an active
        // subscription.
        SubscriptionLicense sl = 
                new SubscriptionLicense(licensor.getUserPreferences(), installationId, APPLICATION_ID);
        // A subscription that is not active still falls through, and may be returned below.
        if (sl.isActive())
            return sl;
        
        // Determine the trial period.
        TrialLicense tl = new TrialLicense(licensor.getUserPreferences(), installationId, APPLICATION_ID);
        // If SytaLin has never been installed activated, use the trial license
        if (sl.getActivationId() == null)
            return tl;

        // A subscription that was activated once but is no longer active is kept instead of the
        // trial. canRun and the status text then reflect the lapsed subscription. The trial is
        // used only when no activation ID was ever stored.
        return sl;
    }
    
    /**
     * @return the date that the active license expires, or null if unknown.
     */
    @Override
    public Date getExpirationDate() {
        // A non-positive stored time means unknown and yields null.
        if (activeLicense != null && activeLicense.getExpirationDate() > 0)
            return new Date(activeLicense.getExpirationDate());

        return null;
    }
    
    /**
     * @return the date that this program was first installed, or null if unknown.
     */
    @Override
    public Date getInstallationDate() {
        if (activeLicense != null && activeLicense.getInstallDate() > 0)
            return new Date(activeLicense.getInstallDate());

        return null;
    }

    /* (non-Javadoc)
     * @see com.sytalin.core.iapi.license.QLicenseManager#getActivationDate()
     */
    @Override
    public Date getActivationDate() {
        // SubscriptionLicense reads a missing activation date as -1, which yields null here.
        if (activeLicense != null && activeLicense.getActivationDate() > 0)
            return new Date(activeLicense.getActivationDate());

        return null;
    }
    
    /**
     * @return the SytaLin application associated with this LicenseManager.
     */
    @Override
    public ILicensor getApplication() {
        return licensor;
    }
    
    /**
     * @return the serial number that this program is licensed for, or 
     * null for a trial version.
     */
    @Override
    public String getSerialNumber() {
        if (activeLicense != null )
            return activeLicense.getSerialNumber();
        
        return null;
    }

    /**
     * This is to vaildate a serial number that has been typed by a user in a field
     * of a text field or dialog.
     * 
     * @param serial the serial number to validate
     * @return true if the serial number is valid
     */
    @Override
    public boolean isValidSerial(String serial) {
        // A null serial is rejected without filtering. Otherwise the text is filtered to
        // SERIAL_NUMBER_LENGTH and then checked against APPLICATION_ID.
        return serial != null &&
                LicenseUtilities.isValidSerialNumber(
                        LicenseUtilities.filterLicenseString(serial, 
                                SubscriptionLicense.SERIAL_NUMBER_LENGTH),
                        APPLICATION_ID, 
                        SubscriptionLicense.SERIAL_NUMBER_LENGTH);
    }
    
    /**
     * @return the installation id for this installation.
     */
    @Override
    public String getInstallationId() {
        if (activeLicense != null )
            return activeLicense.getInstallationId();
        
        return null;
    }

    /**
     * @return This will return true if SytaLin can run.
     */
    @Override
    public boolean canRun() {
        // An invalid license never runs, whatever its expiration.
        if (activeLicense != null && activeLicense.isValid()) {
            if ( !activeLicense.isExpired() ) {
                return true;
            } else if (activeLicense instanceof SubscriptionLicense) {
                // If the license is a subscription license, then make sure the grace period has not gone by.
                SubscriptionLicense sl = (SubscriptionLicense)activeLicense;
                // An expired subscription still runs until its expiration plus
                // GRACE_PERIOD_MILLIS. For example, 604800000 ms is 7 × 86400000 ms, so expiration
                // T runs while now < T + 7 days. An expired OEM or trial license gets no grace
                // period and returns false.
                long expiration = sl.getExpirationDate();
                long now = System.currentTimeMillis();
                // If we are beyond the grace period, then we will not activate this subscription.
                if (now < (expiration + SubscriptionLicense.GRACE_PERIOD_MILLIS)) {
                    return true;   
                } 
            }

        }
        return false;
    }

    /**
     * A textual description of the current license status.
     * 
     * @return the license status text
     */
    @Override
    public String licenseStatus() {
        if (activeLicense != null)
            return activeLicense.licenseStatus();
        
        return Messages.getString("LicenseManager.NoLicenseStatus"); //$NON-NLS-1$ 
    }

    @Override
    public String getUserEmail() {
        if ( activeLicense instanceof SubscriptionLicense )
            return ((SubscriptionLicense)activeLicense).getEmail();
        
        return null;
    }
    
    @Override
    public boolean isTrialVersion() {
        return activeLicense instanceof TrialLicense;
    }

    /**
     * Activate using the serial-number for a full version, and possibly other information to distribute.
     */
    @Override
    public ActivationResult activate(String serialNumberString, String emailString, String firstName, String lastName, boolean optIn) {
        String serial = LicenseUtilities.filterLicenseString(serialNumberString, SubscriptionLicense.SERIAL_NUMBER_LENGTH);
        // activeLicense is never null after construction, since determineLicenseToUse always
        // returns a license.
        String licenseInstallationId = activeLicense.getInstallationId();
        LicenseInfo info = new LicenseInfo(serial, licenseInstallationId, emailString, firstName, lastName);
        info.setOptIntoProductNotification(optIn);

        info = activationService.activate(info);
        if (info.isSuccess()) {
            // A trial or OEM license is replaced by a subscription read from preferences before
            // the activation is recorded. On failure activeLicense stays as it was.
            if(!(activeLicense instanceof SubscriptionLicense)) {
                activeLicense = new SubscriptionLicense(licensor.getUserPreferences(), installationId, APPLICATION_ID);
            }
            SubscriptionLicense sl = (SubscriptionLicense)activeLicense;
            sl.recordActivation(info);
            return new QLicenseManager.ActivationResult(info.getStatus(), true, info.getResponse());
        }
        return new QLicenseManager.ActivationResult(info.getStatus(), false, info.getResponse());
    }

    /**
     * Activate using an activation-key.
     */
    @Override
    public ActivationResult activate(String serialNumberString, String emailString, String firstName, String lastName, String activationKeyString, boolean offline) {
        String serial = LicenseUtilities.filterLicenseString(serialNumberString, SubscriptionLicense.SERIAL_NUMBER_LENGTH);
        String licenseInstallationId = activeLicense.getInstallationId();
        // The key is filtered with the serial-number length as well.
        String activationKey = LicenseUtilities.filterLicenseString(activationKeyString, SubscriptionLicense.SERIAL_NUMBER_LENGTH);
        LicenseInfo info = new LicenseInfo(serial, licenseInstallationId, emailString, firstName, lastName);
        // The filtered key travels as the activation ID, which activateWithKey validates.
        info.setActivationId(activationKey);

        info = activationService.activateWithKey(info, offline);
        if (info.isSuccess()) {
            if(!(activeLicense instanceof SubscriptionLicense)) {
                activeLicense = new SubscriptionLicense(licensor.getUserPreferences(), installationId, APPLICATION_ID);
            }
            SubscriptionLicense sl = (SubscriptionLicense)activeLicense;
            sl.recordActivation(info);
            return new QLicenseManager.ActivationResult(info.getStatus(), true, info.getResponse());
        }
        return new QLicenseManager.ActivationResult(info.getStatus(), false, info.getResponse());
    }

    /**
     * Make a call to the activation service to verify the activation.  This method needs
     * to be called one time at application startup.  This call will throttle itself so
     * that it is not called more than once every two days.
     */
    @Override
    public void checkActivation() {
        if ( activeLicense instanceof SubscriptionLicense ) {
            SubscriptionLicense sl = (SubscriptionLicense)activeLicense;
            // If two days have gone by, then check again.
            boolean shouldCheckSubscription = ( System.currentTimeMillis() - sl.getLastUpdated()) > ( NUMBER_OF_DAYS_BETWEEN_CHECKS * 86400000L);
            // If the expiration date is < 60 days from expiration, then check.
            shouldCheckSubscription = shouldCheckSubscription || ( getNumberOfDaysToExpiration() <= 60);

            // The check runs when the last update is older than 2 × 86400000 = 172800000 ms, or 60
            // days or fewer remain, or the license is expired, or TEST_ACTIVATION is set.
            // lastUpdated is -1 when never stored, so the first startup always checks.
            if ( TEST_ACTIVATION || shouldCheckSubscription || sl.isExpired() ) {
                // A valid, unexpired subscription is checked on a background thread. An expired or
                // invalid one is checked on the calling thread, so its updated state is in place
                // when checkActivation returns.
                if (!sl.isExpired() && sl.isValid()) {
                    new Thread(()->checkSubscriptionLicense(sl), "Activation Checker").start(); } //$NON-NLS-1$ 
                else {
                    checkSubscriptionLicense(sl);
                }
            }
        }
    }
    
    /**
     * Check the active license immediately
     */
    @Override
    public void checkActivationImmediately() {
        // Skips the two-day and 60-day throttling of checkActivation.
        if (activeLicense instanceof SubscriptionLicense) {
            SubscriptionLicense sl = (SubscriptionLicense)activeLicense;
            checkSubscriptionLicense(sl);
        }
    }
    

    private void checkSubscriptionLicense(SubscriptionLicense sl) {
        
        // Trials, which have no serial, and automated test runs never contact the service and keep
        // any earlier status.
        if (sl.getSerialNumber() == null || Flags.cRunAutomatedTests) // shortcut if there is no serial number(trial) or if testing 
            return;
        
        // Clears the previous message. Only a definitive rejection below sets a new one.
        sl.setLicenseStatus(null);

        LicenseInfo info = new LicenseInfo(sl.getSerialNumber(), sl.getInstallationId(), sl.getEmail(), sl.getFirstName(), sl.getLastName());
        info.setActivationId(sl.getActivationId());

        // Check the activation on using the activation service
        info = activationService.checkActivation(info);

        // If all is well...
        if (info.isSuccess()) {
            // Update the license with the new information.
            sl.updateActivation(info);
        } else {
            // These statuses leave the stored license untouched, including lastUpdated. The next
            // throttled checkActivation then tries again.
            if (info.getStatus() == ActivationStatus.ERROR ||
                    info.getStatus() == ActivationStatus.COMMUNICATION_ERROR || 
                    info.getStatus() == ActivationStatus.NEED_CONFIRMATION) {
                // If there was an error, then just try again later. 
            } else {
                // Other failures are definitive. setLicenseStatus turns the response into a
                // generic message unless it reports expiry. updateActivation applies only when
                // serial, email and installation ID still match.
                sl.setLicenseStatus(info.getResponse());
                sl.updateActivation(info);
            }
            // Logged for every failure, including the retryable ones.
            logger.error("Check activation failed with: {}", info.getResponse()); //$NON-NLS-1$
        }
    }

    /**
     * Provide what is known about the subscription license to the activation display.
     * @return the subscription license information
     */
    public LicenseInfo getSubscriptionLicenseInfo() {
        SubscriptionLicense sl = null;
        
        // For any other license, stored subscription data is read from preferences without making
        // it the active license.
        if (activeLicense instanceof SubscriptionLicense)
            sl = (SubscriptionLicense)activeLicense;
        else
            sl = new SubscriptionLicense(licensor.getUserPreferences(), installationId, APPLICATION_ID);
        
        LicenseInfo info = new LicenseInfo(sl.getSerialNumber(), sl.getInstallationId(), sl.getEmail(), sl.getFirstName(), sl.getLastName());
        info.setExpirationDate(sl.getExpirationDate() > 0 ? new Date( sl.getExpirationDate() ) : null);
        // Confirmation is needed when a serial exists but there is no activation ID, or the
        // expiration is negative. That happens when updateActivation copied an activation date of
        // -1.
        info.setNeedsConfirmation( sl.getSerialNumber() != null && (sl.getActivationId() == null || sl.getExpirationDate() < 0));
        return info;
    }
    
}
