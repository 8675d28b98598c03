/*
 * Keeps a 30-day trial license in user preferences as an encrypted
 * "serial|installation|expiration" key, with serialNumber, installationId, expirationDate,
 * activationDate and validActivation as the state the helpers share. readLicenseFrom decodes the
 * stored key, and confirmTrialVersion then either resumes a trial recorded in a per-major-version
 * configuration file or starts a new one and writes that file. writeLicenseTo saves the same
 * fields and key back, and licenseStatus shows the expiration date.
 */
package com.sytalin.core.internal.license;

import com.sytalin.core.iapi.Version;
import com.sytalin.core.iapi.license.LicenseUtilities;
import com.sytalin.core.internal.Plugin;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.security.SecurityAlgorithm;
import com.dornelix.general.core.iapi.security.SecurityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;

/**
 * Trial license utility functions.
 *
 */
public class TrialLicense extends AbstractModelerLicense {

	private static final Logger logger = StaticLoggerFactory.getLogger(TrialLicense.class);

	/**
	 * Preference key for the encrypted key that encodeKey produces and decodeKey reads back.
	 */
	private static final String TRIAL_KEY = "trial-key"; //$com.sytalin.core.internal.translations$

	/*
	 * The serial number to use for the default trial.
	 */
	protected static final String sTrialSerial = "HSKF4HCAEQNZWQC7LJ6WWDV9DVUBUT"; //$com.sytalin.core.internal.translations$

	protected TrialLicense(IPreferences userPreferences, String installationId, int applicationId) {
		super(userPreferences, installationId, applicationId);
		readLicense();
	}

	@Override
	protected void readLicenseFrom(IPreferences preferences) {
		// Stored values win here; the constructor's installationId and the current installDate
		// only serve as defaults, and a missing activation date reads as -1.
		installationId = preferences.get("installation-id", installationId); //$com.sytalin.core.internal.translations$
		installDate = preferences.getLong("install-date", installDate); //$com.sytalin.core.internal.translations$
		activationDate = preferences.getLong("activation-date", -1); //$com.sytalin.core.internal.translations$
		byte[] encodeKey = preferences.getByteArray(TRIAL_KEY, null);

		// The overall trial check sets validActivation, replacing whatever decodeKey set while it
		// ran.
		validActivation = confirmTrialVersion(encodeKey);
	}

	@Override
	protected void writeLicenseTo(IPreferences preferences) {
		preferences.put("installation-id", installationId); //$com.sytalin.core.internal.translations$
		preferences.putLong("install-date", installDate); //$com.sytalin.core.internal.translations$
		preferences.putLong("activation-date", activationDate); //$com.sytalin.core.internal.translations$
		// encodeKey gives null when the serial, installation id or expiration is missing or
		// encryption fails; the key is then removed so that a stale one is not read back later.
		byte[] encodeKey = encodeKey();
		if(encodeKey != null) {
			preferences.putByteArray(TRIAL_KEY, encodeKey);
		}
		else {
			preferences.remove(TRIAL_KEY);
		}
	}

	/**
	 * Decodes the stored key and, when automatic trials are enabled and no serial
	 * number is known, reads or starts the trial for the current major version.
	 *
	 * @return whether the trial serial number is valid and has an expiration date
	 */
	private boolean confirmTrialVersion(byte[] encodeKey) {
		try {
			// A null key does nothing here; a key that cannot be decrypted ends the check as
			// invalid before any trial is started.
			decodeKey(encodeKey);
		} catch (GeneralSecurityException e1) {
			logger.error("Failed to decode key: {}", e1.getMessage());
			return false;
		}
		// Automatic trials are on unless the system property sytalin.core.autoTrial is set to
		// false; with them off, the result is false.
		if(SystemPropertyUtilities.getBooleanProperty("sytalin.core.autoTrial", true)) { //$com.sytalin.core.internal.translations$
			boolean needsToStore = false;
			// The default trial serial applies only when preferences gave no serial; the file for
			// this major version then decides between resuming a recorded trial and starting a new
			// one.
			if(serialNumber == null) {
				serialNumber = sTrialSerial;
				String version = Version.getMajorVersionString(true);
				IConfiguration config = IConfiguration.create();
				// a per-version configuration file holds the key of a trial already started
				String fileName = "VERSION_" + version;
				InputStream iStream = config.getUserConfigurationNode(Plugin.getNamespace(), fileName).getInputStream();
				if(iStream != null) {
					needsToStore = readTrialInfo(iStream);
				} else {
					needsToStore = activateTrial(config, fileName);
				}
			}
			if(needsToStore) {
				storeLicense();
			}

			// Both tests must pass, e.g. a serial accepted by isValidSerialNumber together with an
			// expirationDate of 0 or below still yields false.
			return LicenseUtilities.isValidSerialNumber(serialNumber, applicationId, 30) && (expirationDate > 0);
		}
		return false;
	}

	private boolean activateTrial(IConfiguration config, String fileName) {
		// The result is always true, so the caller stores the new trial in preferences even when
		// writing the file fails and only a log entry records that.
		boolean needsToStore = true;
		// activate
		activationDate = System.currentTimeMillis();
		setExpirationDate();
		// The file gets the same encrypted key as the preferences, so a later check that finds the
		// file resumes this trial rather than starting another.
		try (OutputStream oStream = config.getUserConfigurationNode(Plugin.instance().getId(), fileName).getOutputStream()) {
			if (oStream != null) {
				byte[] encodeKey = encodeKey();
				if(encodeKey != null) {
					oStream.write(encodeKey);
				}
			} else {
				throw new IOException("Unable to create config file " + fileName); //$com.sytalin.core.internal.translations$
			}
		} catch (IOException e) {
			logger.error("Unable to write installation id due to " + e.getMessage(), e); //$com.sytalin.core.internal.translations$
		}
		return needsToStore;
	}

	private boolean readTrialInfo(InputStream iStream) {
		// already activated
		try {
			// A single read into a 256-byte buffer takes the key, e.g. a 44-byte file yields a
			// 44-byte key copied out; an empty file returns false and nothing is stored.
			byte[] bytes = new byte[256];
			int len = iStream.read(bytes);
			if(len <= 0) {
				return false;
			}
			byte[] key = new byte[len];
			System.arraycopy(bytes, 0, key, 0, len);
			// the file holds a serial|installation|expiration key
			iStream.close();
			decodeKey(key);
			// True tells the caller the decoded fields changed and should be written to
			// preferences.
			return true;
		} catch (IOException | GeneralSecurityException e) {
			logger.error("Unable to read installation id due to {}", e.getMessage(), e); //$com.sytalin.core.internal.translations$
		}
		return false;
	}

	/**
	 * Decodes a serial|installation|expiration key into the license fields.
	 *
	 * @param encodeKey the encoded key, may be null
	 * @throws GeneralSecurityException if the key cannot be decoded
	 */
	private void decodeKey(byte[] encodeKey) throws GeneralSecurityException {
		if(encodeKey != null) {
			String key = SecurityUtils.decode(encodeKey, LICENSE_KEY_TYPE);
			// The bar is wrapped in a character class because split takes a regular expression;
			// any count other than three parts leaves the fields unchanged.
			String[] keys = key.split("[|]"); //$com.sytalin.core.internal.translations$
			if(keys.length == 3) {
				serialNumber = keys[0];
				installationId = keys[1];
				expirationDate = Long.parseLong(keys[2]);
				validActivation = LicenseUtilities.isValidSerialNumber(serialNumber, applicationId, 30);
			}
		}
	}

	/**
	 * @return the encoded serial|installation|expiration key, or null if incomplete or encoding fails
	 */
	private byte[] encodeKey() {
		// All three parts are required, e.g. serial "S", installation "I" and expiration 12345
		// encrypt the string "S|I|12345", while an expiration of 0 gives null.
		if(serialNumber != null && installationId != null && expirationDate > 0) {
			StringBuilder toEncode = new StringBuilder(serialNumber)
				.append('|').append(installationId)
				.append('|').append(Long.toString(expirationDate));
			try {
				return SecurityUtils.encodeString(toEncode.toString(), LICENSE_KEY_TYPE, SecurityAlgorithm.AES_ECB);
			} catch (GeneralSecurityException e) {
				logger.error("Failed to encode key: {}", e.getMessage());
			}
		}
		return null;
	}

	@Override
	public String licenseStatus() {
		// The expiration date is shown in medium date style for the locale that LocaleResolver
		// supplies.
		return MessageFormat.format(Messages.getString("TrialLicense.Status"), //$com.sytalin.core.internal.translations$
				DateFormat.getDateInstance(DateFormat.MEDIUM,
						LocaleResolver.unassessedFormatDefault()).format(new Date(expirationDate)));
	}

	protected void setExpirationDate() {
		long currentDate = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(LocaleResolver.unassessedFormatDefault());
		calendar.setTimeInMillis(currentDate);
		// Adding to DAY_OF_MONTH rolls into later months, e.g. the 15th of a 31-day month plus 30
		// days is the 14th of the next month; the result then goes through
		// SubxDateTime.setEndOfDay before it becomes expirationDate.
		calendar.add(Calendar.DAY_OF_MONTH, 30);
		SubxDateTime.setEndOfDay(calendar);
		expirationDate = calendar.getTimeInMillis();
	}
}
