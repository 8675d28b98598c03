package com.dornelix.document.core.iapi.license;

import com.dornelix.document.core.internal.license.ActivationKey;

import java.util.Date;

/**
 * Contract defining methods used for account activation.
 * Business logic code can reset activation state and test validity.  
 * The activationKey is generated from the serial number & installationId.
 */
public interface XLicenseManager {

    /***
     * Factory interface for creating an XLicenseManager.
     */
    interface Factory {
        /***
         * Creates a new XLicenseManager to manage licensing for
         * the specified application.
         * @param application the application to license
         * @return an XLicenseManager to manager the licensing
         */
        XLicenseManager createLicenseManager(ILicensor application);
    }
    
    /**
     * default Factory that will be used.
     */
    public static final Factory cFactory = new Factory() {
        // Each call builds a new manager. Its constructor reads the preferences, and on a first
        // run it writes a new installation id and install date.
        public XLicenseManager createLicenseManager(ILicensor licensor) {
        	return new LicenseManager(licensor);
        }
    };
    
    /**
     * Re-reads the license information from the preferences.
     */
    void reset();

    /**
     * Generates the full installation-id based on the serial-number.
     * @param serialNumber may be null
     * @param formatted if true the id is returned in dash separated groups of 4
     * @return installationId or null if serialNumber is null or empty
     */
    String generateInstallationId(String serialNumber, boolean formatted);

    /**
     * Returns the user-entered serial number already formatted.
     * @return the formatted serial number or null if it is not valid.
     */
    String getFormattedSerialNumber();

    /**
     * Returns the Application.
     * @return ILicensor
     */
    ILicensor getApplication();

    /**
     * Returns the serialNumber.
     * This will return a serial number that may have previously been
     * stored even if it is an invalid serial number.  
     * If it was never stored it will return null.
     * @return String
     */
    String getSerialNumber();

    /**
     * Returns the installationId.
     * @return String 
     */
    String getInstallationId();

    /**
     * Returns the activationKey.
     * @return String
     */
    String getActivationKey();

    /**
     * Answer true if activate() has been called <b>and verified correct</b>
     * and the trial keys are still valid.
     */
    boolean canRun();

    /**
     * Returns true if there is an expiration date and it has passed.
     */
    boolean isExpired();

    /**
     * Answer true if activate() has been called <b>and verified correct</b>.
     */
    boolean isActivated();

    /**
     * Returns the date of activation.
     * @return Date
     */
    Date getActivationDate();

    /**
     * @return the date that this application was first launched
     */
    Date getInstallationDate();

    /**
     * Check that the activationKey was created from the serial number and the
     * installation-id string.
     * @return true if the activation key matches.   
     */
    boolean isValidActivationKey(
        String activationKey,
        String serialNumber,
        String installationId);

    /**
     * Returns the serial status. Shown by an application in an about box.
     */
    String serialStatus();

    /**
     * Returns the legal status. Shown by an application in an about box.
     */
    String licenseStatus();

    /**
     * Checks whether the string is a valid serial number for this product.
     */
    boolean isValidSerialNumber(String serialNumber);

    /**
     * Activates with the given serialNumber, installationId and activationKey.
     *
     * @return null if activated successfully, or else some activation error message.  
     * @see #serialStatus()
     * @see #canRun()
     * 
     */
    String activate(
        String serialNumber,
        String installationId,
        String activationKey);

    /**
     * Obtains an activation key from the activation server for the given
     * serial number and installation id and activates with it.
     * @return null if activated successfully, or else an error message.
     */
    String activateByWeb(String serialNumber,String installationId);
    
    /***
     * Does this license require a restart of the application.
     * @return true if the application should be restarted after
     *    the activation
     */
    boolean needsRestart();
    
    /***
     * Sets whether this license requires a restart of the application.
     * @param needsRestart if true, the application should be restarted
     *    after the activation.
     */
    void setNeedsRestart(boolean needsRestart);
    
    /***
     * Is the current license a trial version.
     * @return true if activated with an expiration date
     */
    boolean isTrialVersion();
    
    /***
     * Class containing utility functions for licensing.
     */
    static class Util {
        /***
         * Utility routine to filter a license string.  All license strings are
         * standardized to be in upper case, bad characters are removed and
         * the result is limited to the extended serial number length.
         *
         * @param str the string to filter
         * @return the filtered string
         */
        public static String filterLicenseString(String str) {
            // Use the method on the LicenseManager implementation
            return LicenseManager.filterLicenseString(str);
        }
        
        /***
         * Validates an activation key and a serial number to see if they 
         * match.
         *
         * @param key the activation key
         * @param serialNumber the serial number
         * @return true if they are a valid match, otherwise false
         */
        public static boolean validate(String key, String serialNumber) {
            // Checks the key against an empty installation id, so only keys generated that way
            // match. key must not be null.
            String expectedKey = ActivationKey.generate(serialNumber, "");
            return key.equals(expectedKey); 
        }
    }
    
}
