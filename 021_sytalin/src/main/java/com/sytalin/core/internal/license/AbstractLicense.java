package com.sytalin.core.internal.license;

import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.iapi.security.AbstractSecurityContext;

public abstract class AbstractLicense {

	public static final AbstractSecurityContext LICENSE_KEY_TYPE = new AbstractSecurityContext("License") {
		public byte[] generateKey(byte[] instance, int size) {
			return copyOf(instance, 15, size);
		}

		public byte[] generateInitialVector(byte[] instance, int size) {
			return copyOf(instance, 29, size);
		}
	};

	
	public static final String INSTALLATION_ID_KEY = "installation-id";
	public static final String INSTALL_DATE_KEY = "install-date";
	public static final String ACTIVATION_DATE_KEY = "activation-date";
	
	public static final int INSTALLATION_ID_ROOT_LENGTH = 20;
	
	/**
	 * Constant value for no expiration available for a subxapplication
	 * license
	 */
	public static final long NO_EXPIRATION = -1;
	/**
	 * Constant mapping when a day is worth in milliseconds
	 */
	public static final long MILLISECOND_DAY = 24 * 60 * 60 * 1000;
	
	/**
	 * Application id
	 */
	protected int applicationId;
	/**
	 * Installation UID, used for generation of a reproducable key which
	 * unlocks the program
	 */
	protected String installationId;
	protected long installDate;
	protected long activationDate;
	protected long expirationDate = NO_EXPIRATION;
	protected String serialNumber;
	protected boolean validActivation;
	
	protected IPreferences userPreferences;
	
	
	protected AbstractLicense(IPreferences userPreferences, int applicationId) {
		this.applicationId = applicationId;
		this.userPreferences = userPreferences;
	}

	
	protected abstract void readLicense();
	protected void storeLicense() {
	};
	protected abstract IPreferences getUserPreferencesNode();

	/**
	 * Returns true if the activation key can be resolved to a valid key
	 * against the current serial number and installation id
	 */
	public boolean isValid() {
		return validActivation;
	}
	/**
	 * Returns true if this licence has an expiration date that has passed
	 */
	public boolean isExpired() {
		if (expirationDate > 0) {
			return System.currentTimeMillis() > expirationDate;
		} else {
			return false;
		}
	}
	public String getInstallationId() {
		return installationId;
	}
	public long getInstallDate() {
		return installDate;
	}
	public long getActivationDate() {
		return activationDate;
	}
	public long getExpirationDate() {
		return expirationDate;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	
	/**
	 * Returns true if this license is not expired and has 
	 * a valid activation.
	 * @return true if license is active and activated
	 */
	public boolean isActive() {
		return isValid() && !isExpired();
	}
	
	/**
	 * Returns the license status as text
	 */
	public abstract String licenseStatus();
}
