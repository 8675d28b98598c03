package com.sytalin.core.internal.license;

import com.sytalin.core.iapi.license.ActivationStatus;
import com.sytalin.core.iapi.license.ILicenseActivationService;
import com.sytalin.core.iapi.license.LicenseInfo;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;

import java.util.Calendar;
import java.util.Objects;

/**
 * This acts like an activation server so that a developer can work in a 
 * machine that is not connected to the internet.
 * 
 * By adding system properties a developer can simulate activation issues so
 * that exception activation cases can be tested. 
 * 
 */
public class LocalActivationService implements ILicenseActivationService {

    /**
     * This flag forces an activation to need confirmation.
     */
    private boolean needsConfirmation = SystemPropertyUtilities.getBooleanProperty("sytalin.license.RequireConfirmation", false); //$NON-NLS-1$

    /**
     * This flag simulates the server requiring that an email be activated before it 
     * will complete the license.
     */
    private boolean needsEmailActivation = SystemPropertyUtilities.getBooleanProperty("sytalin.license.RequireEmailActivation", false); //$NON-NLS-1$
    
    // Simulate calendar activation.
    private Calendar calendar;
    
    // Simulate that a serial has been activated.
    private String serial;

    
    /**
     * Activate the license, simulating the failures configured by system properties.
     */
    @Override
    public LicenseInfo activate(LicenseInfo info) {
        // Email activation takes precedence when both properties are set. Neither path sets
        // success.
        if ( needsEmailActivation ) {
            info.setResponse("Require email activation."); //$NON-NLS-1$ 
            info.setStatus(ActivationStatus.ERROR);
        } else if (needsConfirmation) {
            info.setResponse("The activation server could not complete the activation automatically.  An activation key is being sent to the email you provided."); //$NON-NLS-1$ 
            info.setNeedsConfirmation(true);
            info.setStatus(ActivationStatus.NEED_CONFIRMATION);
        } else {
            // Repeating the last activated serial reports ACTIVE but leaves success unset, so
            // LicenseManager records nothing.
            if ( Objects.equals(serial, info.getSerialNumber())) { 
                info.setResponse("User is already activated with this serial"); //$NON-NLS-1$ 
                info.setStatus(ActivationStatus.ACTIVE);
            } else {
                // Only one serial is remembered, and only for the lifetime of this object.
                serial = info.getSerialNumber();
                calendar = Calendar.getInstance( LocaleResolver.unassessedFormatDefault() );
                // The expiration is one year from now.
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1 ); // Add one year for testing.
                info.setExpirationDate( calendar.getTime() );
                info.setSuccess(true);
                info.setNeedsConfirmation(false);
                // The ID is built from serial, installation ID and expiration.
                // ActivationKey.validate with those same three values accepts it.
                info.setActivationId(
                        ActivationKey.generateActivationKey(info.getSerialNumber(), 
                                info.getInstallationId(), calendar.getTime() ));
                info.setStatus(ActivationStatus.ACTIVE);
            }
        }
        return info;
    }

    /**
     * Simulate checking what happens when we activate the system.
     */
    @Override
    public LicenseInfo checkActivation(LicenseInfo info) {
        // Until an activation succeeds on this instance, every check fails with ERROR, which
        // LicenseManager treats as retry later.
        if ( calendar == null ) {
            info.setResponse("User has not activated."); //$NON-NLS-1$
            info.setStatus(ActivationStatus.ERROR);
        } else {
            info.setExpirationDate( calendar.getTime() );
            // Report expiration so a developer can 
            // test the subscription expiration functionality.
            if ( System.currentTimeMillis() > calendar.getTimeInMillis() ) {
                info.setResponse("Subscription has expired"); //$NON-NLS-1$
                // LICENSE_NOT_ACTIVE is treated as definitive, so the license stores this
                // response.
                info.setStatus(ActivationStatus.LICENSE_NOT_ACTIVE);
            } else {
                info.setSuccess(true);
                info.setStatus(ActivationStatus.ACTIVE);
            }
        }
        return info;
    }

    /**
     * Activate with a key, succeeding when the key is valid.
     */
    @Override
    public LicenseInfo activateWithKey(LicenseInfo info, boolean offline) {
        // The key is validated against the expiration date carried in info.
        if (info.getActivationId() != null && 
                ActivationKey.validate(info.getSerialNumber(), info.getInstallationId(), info.getActivationId(), info.getExpirationDate())) {
            // Only reissue activations for the last one.
            if ( calendar == null || !Objects.equals(serial, info.getSerialNumber())) {
                serial = info.getSerialNumber();
                calendar = Calendar.getInstance( LocaleResolver.unassessedFormatDefault() );
                calendar.set(Calendar.YEAR, 2018 );
                info.setExpirationDate( calendar.getTime() );
                info.setNeedsConfirmation(false);
                info.setSuccess(true);
                info.setStatus(ActivationStatus.ACTIVE);
            } else {
                info.setResponse("User is already activated with this serial"); //$NON-NLS-1$ 
                info.setStatus(ActivationStatus.ACTIVE);
            }
        } else {
            info.setResponse("Activation key is not valid."); //$NON-NLS-1$
            info.setStatus(ActivationStatus.BAD_INFO);
        }
        
        return info;
    }

    @Override
    public String generateInstallationId() {
        // A new random ID on every call.
        return ActivationKey.generateRandomKey( 20 );
    }

}
