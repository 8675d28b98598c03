package com.sytalin.core.internal.license;

import com.sytalin.core.iapi.license.ActivationStatus;
import com.sytalin.core.iapi.license.LicenseInfo;
import com.sytalin.core.iapi.license.LicenseUtilities;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.security.SecurityAlgorithm;
import com.dornelix.general.core.iapi.security.SecurityUtils;

import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * A Subscription license represents what is created when a user has
 * activated SytaLin with a SytaLin license.
 * 
 */
public class SubscriptionLicense extends AbstractModelerLicense {
    private static final Logger logger = StaticLoggerFactory.getLogger(SubscriptionLicense.class);
    
    /**
     * Used both to filter typed serials and to validate them.
     */
    public static final int SERIAL_NUMBER_LENGTH = 30;

    //  Preferences Keys
    public static final String LICENCED_TO_KEY = "licensed-to"; //$NON-NLS-1$
    /**
     * Renaming any of these keys makes licenses stored under the old names unreadable.
     */
    public static final String REGISTRATION_KEY = "registration";  //$NON-NLS-1$
    public static final String LAST_UPDATED_KEY = "last-updated"; //$NON-NLS-1$
    public static final String DEACTIVATED_KEY = "deactivated"; //$NON-NLS-1$
    
    // The Grace period is the number of milliseconds that can pass after the app has expired
    // before they have to connect to the internet.
    protected static final long GRACE_PERIOD_MILLIS = 604800000L; 

    /**
     * This id is generated from the activation server.
     */
    private String activationId;
    
    /**
     * This is the last email address used to activation.
     */
    private String email;
    
    /**
     * This is the last time that the license information was 
     * received from the internet about its activation state.
     */
    private long lastUpdated;
    
    private String firstName;
    private String lastName;
    
    /**
     * Persisted comma-joined under DEACTIVATED_KEY. An activation ID in this list never counts as
     * valid.
     */
    private List<String> inactiveActivationIds = new ArrayList<>();
    
    private String licenseStatus;
    
    /**
     * Setup and validate the license information from the user preferences.
     * 
     * @param userPreferences
     * @param installationId
     * @param applicationId
     */
    protected SubscriptionLicense(IPreferences userPreferences, String installationId, int applicationId) {
        super(userPreferences, installationId, applicationId);
        readLicense();
    }
    
    @Override
    protected void readLicenseFrom(IPreferences preferences) {
        
        installationId = preferences.get("installation-id", installationId ); //$NON-NLS-1$
        installDate = preferences.getLong( "install-date", installDate ); //$NON-NLS-1$
        // A missing activation date becomes -1, not the current value.
        activationDate = preferences.getLong( "activation-date", -1); //$NON-NLS-1$
        
        // Updating this value happens when there is a background check.
        // The other values are set when the serial number is typed in a Wizard.
        lastUpdated = preferences.getLong( LAST_UPDATED_KEY, -1 );
        
        String inactive = preferences.get(DEACTIVATED_KEY, null);
        // Cleared first, so re-reading preferences does not duplicate IDs.
        inactiveActivationIds.clear();
        if (inactive != null && !inactive.isEmpty())
            Arrays.stream(inactive.split(",")).forEach( a -> inactiveActivationIds.add(a));
        
        String licencedTo = preferences.get(LICENCED_TO_KEY, null);
        decodeName(licencedTo);
        
        // The validation flag is checked here again too in order to properly handle the case where the 
        // expiration date has been surpassed.
        byte[] key = preferences.getByteArray(REGISTRATION_KEY, null);
        // Without a stored key, serial, activation ID, expiration and validity keep their
        // defaults.
        if ( key != null )
            decodeKey(key);
    }

    @Override
    protected void writeLicenseTo(IPreferences preferences) {
        preferences.put("installation-id", installationId); //$NON-NLS-1$
        preferences.putLong("install-date", installDate); //$NON-NLS-1$
        preferences.putLong( "activation-date", activationDate ); //$NON-NLS-1$

        String encodeName = encodeName();
        // encodeName yields "||" of length 2 when all parts are null. An empty identity is removed
        // rather than stored.
        if (encodeName.length() > 2) {
            preferences.put(LICENCED_TO_KEY, encodeName);
        } else {
            preferences.remove(LICENCED_TO_KEY);
        }
        preferences.putLong( LAST_UPDATED_KEY, lastUpdated );
        
        byte[] encodeKey = encodeKey();
        if (encodeKey != null) {
            preferences.putByteArray(REGISTRATION_KEY, encodeKey);
        } else {
            preferences.remove(REGISTRATION_KEY);
        }
        
        if ( !inactiveActivationIds.isEmpty() ) {
            preferences.put(DEACTIVATED_KEY, inactiveActivationIds.stream().collect(Collectors.joining(",")));
        } else {
            preferences.remove(DEACTIVATED_KEY);
        }
    }
    
    /**
     * Decode a name stored as "last name|first name|email".
     * 
     * @param name
     */
    private void decodeName(String name) {
        if (name != null) {
            // A regex class is used because a bare | means alternation. String.split drops
            // trailing empty parts, so a stored name with no email gives fewer than 3 parts and
            // leaves all three fields unchanged.
            String[] s = name.split("[|]");  //$NON-NLS-1$
            if (s.length == 3) {
                lastName = s[0];
                firstName = s[1];
                email = s[2];
            }
        }
    }
    
    private String encodeName() {
        StringBuilder b = new StringBuilder();
        if ( lastName != null ) 
            b.append(lastName);
        b.append('|');
        if ( firstName != null ) 
            b.append( firstName );
        b.append('|');
        if ( email != null ) 
            b.append(email);
        
        return b.toString();
    }
    
    private void decodeKey(byte[] encodedKey) {
        if ( encodedKey != null ) {
            try {
                // Decode the data
                String key = SecurityUtils.decode(encodedKey, LICENSE_KEY_TYPE);
                String[] keys = key.split("[|]"); //$NON-NLS-1$
                // A record without exactly three parts is ignored. Serial, ID, expiration and
                // validity keep their defaults.
                if ( keys.length == 3 ) {
                    serialNumber = keys[0];
                    // An empty middle part survives split because the expiration always follows
                    // it. It maps back to null, mirroring encodeKey.
                    activationId = keys[1].length() > 0 ? keys[1] : null;
                    expirationDate = Long.parseLong(keys[2]);
                    
                    // Lastly validate keys
                    validActivation = 
                            LicenseUtilities.isValidSerialNumber(serialNumber, applicationId, SERIAL_NUMBER_LENGTH) && 
                            isValidActivation();
                }
            } catch (GeneralSecurityException e) {
                // On decoding failure the fields keep their previous values.
                logger.error("Failed to decode key: {}", e.getMessage());
            }
        }
    }
    
    private byte[] encodeKey() {
        // No serial means no key. writeLicenseTo then removes the stored one.
        if (serialNumber != null) {
            StringBuilder b = new StringBuilder(serialNumber).append('|');
            
            if ( activationId != null )
                b.append(activationId); // Activation id
            b.append('|'); 
            b.append( Long.toString( expirationDate ));
            String toEncode = b.toString();

            try {
                return SecurityUtils.encodeString(toEncode, LICENSE_KEY_TYPE, SecurityAlgorithm.AES_ECB);
            } catch (GeneralSecurityException e) {
                logger.error("Failed to encode key: {}", e.getMessage());
            }
        }
        return null;
    }
    
    /**
     * Give a reason why a subscription might not validate.
     * This is refreshed when a background check occurs. 
     * 
     * @param status
     */
    public void setLicenseStatus( String status ) {
        // Only null or text starting with "Your subscription expired" is kept verbatim. Anything
        // else becomes a generic message.
        if (status == null || status.startsWith("Your subscription expired")) //$NON-NLS-1$
            licenseStatus = status;
        else {
            // Replace any other server message with a generic inactive subscription message.
            licenseStatus = Messages.getString("SubscriptionLicense.InactiveSubscriptionMsg"); //$NON-NLS-1$
        }
    }
    
    @Override
    public String licenseStatus() {
        // Precedence: explicit status, then missing ID, then inactive ID, then the expiration
        // date.
        if (licenseStatus != null)
            return licenseStatus;
        
        if (activationId == null) {
            return Messages.getString("SubscriptionLicense.NotActivationStatus"); //$NON-NLS-1$
        }
        
        if ( inactiveActivationIds.contains(activationId) ) {
            return Messages.getString("SubscriptionLicense.InactiveSubscriptionStatus"); //$NON-NLS-1$
        }
        
        return MessageFormat.format(Messages.getString("SubscriptionLicense.Status"), //$NON-NLS-1$ 
                DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleResolver.unassessedFormatDefault() ).format( new Date(expirationDate) )); 
    }
    
    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }
    
    public String getLastName() {
        return lastName;
    }
    
    public String getActivationId() {
        return activationId;
    }
    
    public long getLastUpdated() {
        return lastUpdated;
    }

    
    /**
     * Record serial, expiration, and any other information that can be provided by an activation source.
     * Since the license info has already been cleared with the activation service, we should write out
     * whatever we get (serial may be updated and expiration date may change).
     * 
     * @param info
     */
    public void recordActivation(LicenseInfo info) {
        // Set the data that does not change during an update.
        serialNumber = info.getSerialNumber();
        installationId = info.getInstallationId();
        email = info.getUserEmail();
        firstName = info.getFirstName();
        lastName = info.getLastName();
        activationId = info.getActivationId();
        updateInactiveActivations(info);
        
        // While confirmation is pending, identity is stored but dates, expiration and validity
        // stay untouched.
        if (info.isNeedsConfirmation() == false) {
            activationDate = System.currentTimeMillis();
            // Show that this was just checked so that the activation code does not have to reaccess the net.
            lastUpdated = activationDate;
            setExpirationDate( info.getExpirationDate() );
            // Vaildate keys
            validActivation = 
                    LicenseUtilities.isValidSerialNumber(serialNumber, applicationId, SERIAL_NUMBER_LENGTH) && 
                    isValidActivation();
        }
        storeLicense();
        // Cleared after storing, so the next licenseStatus call derives text from the new fields.
        setLicenseStatus(null);
    }

    /**
     * Manage the inactive ids so that we always have it updated for the latest activation.
     * 
     * @param info
     */
    protected void updateInactiveActivations(LicenseInfo info) {
        // If the activation was inactive, then add this ID to the list.
        if ( info.getStatus() == ActivationStatus.ACTIVATION_NOT_ACTIVE ) {
            // Reads the activationId field, so callers must assign the new ID before calling this.
            if ( !inactiveActivationIds.contains(activationId))
                inactiveActivationIds.add(activationId);
        } else {
            // Remove the ID from the inactive list, presumably the ID has already been fixed.
            inactiveActivationIds.remove(activationId);
        }
    }
    
    
    public void updateActivation(LicenseInfo info) {
        // Results for another serial, email or installation ID are ignored entirely, and
        // lastUpdated is unchanged.
        if ( Objects.equals(serialNumber, info.getSerialNumber())
             && Objects.equals(email, info.getUserEmail()) 
             && Objects.equals(installationId, info.getInstallationId()) ) {
            
            lastUpdated = System.currentTimeMillis();
            if ( info.getExpirationDate() != null) {
                setExpirationDate( info.getExpirationDate() );
            }
            // Without an activation ID, expiration becomes the activation date, usually past, so
            // the license counts as expired. If activation never happened that date is -1.
            if ( info.getActivationId() != null ) {
                activationId = info.getActivationId();
                updateInactiveActivations(info);
            } else {
                // If the ID is null, then it cannot be active.
                expirationDate = activationDate;
            }
            
            // Vaildate keys
            validActivation = 
                    LicenseUtilities.isValidSerialNumber(serialNumber, applicationId, SERIAL_NUMBER_LENGTH) && 
                    isValidActivation();
            
            storeLicense();
        }
    }
    
    private void setExpirationDate(Date serverExpiration) {
        Calendar calendar = Calendar.getInstance( LocaleResolver.unassessedFormatDefault() );
        calendar.setTime(serverExpiration);
        // Set the time to the end of the day so that the application does not expire until
        // the user has really used it for the whole day.
        SubxDateTime.setEndOfDay(calendar);
        expirationDate = calendar.getTimeInMillis();
    }
    
    private boolean isValidActivation() {
        // Valid only with an activation ID not marked inactive and a key that ActivationKey
        // accepts for this serial, installation ID and expiration.
        return activationId != null && 
                !inactiveActivationIds.contains(activationId) && 
                ActivationKey.validate(serialNumber, installationId, activationId, new Date(expirationDate));
    }
}
