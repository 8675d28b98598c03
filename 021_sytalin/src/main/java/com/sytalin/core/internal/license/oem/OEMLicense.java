/*
 * Judges an OEM license read from three system properties named after the application's short
 * name: a serial number, an installation ID and an activation key. The serial must pass a
 * position-weighted checksum seeded by the application ID. The key must equal a 32-character code
 * built from a SHA-1 hash of the filtered serial and ID. readLicense does this once at
 * construction and stores the result in inherited fields, and validateBranding reuses the same
 * derivation with an empty installation ID.
 */
package com.sytalin.core.internal.license.oem;

import com.sytalin.core.internal.license.AbstractLicense;
import com.sytalin.core.internal.license.ActivationKey;
import com.dornelix.general.core.api.preferences.IPreferences;

import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.PrivilegedAction;

public class OEMLicense extends AbstractLicense {

	protected final String applicationShortName; // The acronym of the application used to distinguish prefs.

	/**
	 * Holds exactly 32 symbols, so each 5-bit group of the hash selects one character by its
	 * value, 0 to 31.
	 */
	private static final String cMap = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"; // activation keys to use only 32 characters.
	private static final String sKeyExtension = "LICENSE_KEY_SALT_PLACEHOLDER";

	private static final int INSTALLATION_ID_EXTENDED_LENGTH = 26;
	private static final int SERIAL_NUMBER_ROOT_LENGTH = 25;
	private static final int ACTIVATION_KEY_LENGTH = 32;

	private String activationKey;

	/**
	 * True only when the preference equals the code derived from the serial with an empty
	 * installation ID; a null preference throws NullPointerException.
	 */
	public static boolean validateBranding(String brandingPreference, String serialNumber) {
		String brandingId = generateActivationKey(serialNumber, "");
		return brandingPreference.equals(brandingId);
	}

	private static String generateActivationKey(String serialNumber, String installationId) {
		// The fixed suffix is hashed along with the serial and ID, so the same pair always gives
		// the same key.
		String content = serialNumber + "|" + installationId + "|" + sKeyExtension;
		StringBuilder result = new StringBuilder();

		try {
			byte[] bytes = content.getBytes(StandardCharsets.US_ASCII);
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] hashBytes = digest.digest(bytes);

			int i, index, currentByte, digit;
			int bits = 0;
			int start = 0;
			// SHA-1 yields 20 bytes, so its 160 bits make exactly 32 five-bit digits and each byte
			// is read once.
			int end = hashBytes.length * 8 / 5;

			index = 0;
			for (i = 0; i < end; ++i) {
				// Refills the bit buffer a byte at a time: pass one reads byte 0 (8 bits) and
				// emits its top 5, leaving 3; pass two reads byte 1 (11 bits) and emits bits 10 to
				// 6, leaving 6; pass three emits without reading, leaving 1.
				if (bits < 5) {
					currentByte = hashBytes[index++];
					if (currentByte < 0) {
						currentByte += 256;
					}
					start = (start << 8) | (currentByte & 0xFF);
					bits += 8;
				}

				digit = start >> (bits - 5);
				result.append(cMap.charAt(digit));
				bits -= 5;
				start &= ~(-1 << bits);
			}
		} catch (Exception e) {
			throw new RuntimeException("While calculating hash", e);
		}
		return result.toString();
	}

	private static boolean isValidActivation(String activationKey, String serial, String id, int sku) {
		return isValidSerialNumber(serial, sku) && isValidOemActivationKey(activationKey, serial, id);
	}

	private static boolean isValidOemActivationKey(String activationKey, String serial, String id) {
		// The key is compared against one computed from the cleaned serial (up to 25 chars) and ID
		// (up to 26 chars), not from the raw strings.
		activationKey = filterLicenseString(activationKey, ACTIVATION_KEY_LENGTH);
		serial = filterLicenseString(serial, SERIAL_NUMBER_ROOT_LENGTH);
		id = filterLicenseString(id, INSTALLATION_ID_EXTENDED_LENGTH);

		if (activationKey == null || serial == null || id == null) {
			return false;
		}

		if (activationKey.toString().length() != ACTIVATION_KEY_LENGTH) {
			return false;
		}

		String calculatedKey = generateActivationKey(serial, id);

		if (activationKey.equals(calculatedKey)) {
			return true;
		}
		return false;
	}

	/**
	 * Upper-cases the value, keeps only characters that ActivationKey.isValidChar accepts and
	 * stops once length are kept; null stays null, and input with no accepted characters gives an
	 * empty string.
	 */
	private static String filterLicenseString(String value, int length) {
		if (value == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(length);
		value = value.toUpperCase();
		for (int i = 0; i < value.length() && buf.length() < length; i++) {
			char c = value.charAt(i);
			if (ActivationKey.isValidChar(c)) {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	private static boolean isValidSerialNumber(String serial, int skuId) {
		serial = filterLicenseString(serial, SERIAL_NUMBER_ROOT_LENGTH);
		if (serial == null || serial.length() < SERIAL_NUMBER_ROOT_LENGTH) {
			return false;
		}

		// Starts at 17 times the SKU. Even positions add the character's cMap index and odd
		// positions add index times position; the serial is valid when the total is a multiple of
		// 32. For example, index 4 at position 3 adds 12.
		int totalValue = skuId * 17;
		int n;
		for (int i = 0; i < SERIAL_NUMBER_ROOT_LENGTH; i++) {
			n = cMap.indexOf(serial.charAt(i));
			if ((i % 2) == 1) {
				totalValue += n * i;
			} else {
				totalValue += n;
			}
		}
		if ((totalValue % 32) == 0) {
			return true;
		}
		return false;
	}

	public OEMLicense(IPreferences userPreferences, String applicationShortName, int applicationId) {
		super(userPreferences, applicationId);
		this.applicationShortName = applicationShortName;
		// applicationShortName is set first because readLicense builds the property names from it.
		readLicense();
	}

	@Override
	protected void readLicense() {
		PrivilegedAction<Void> action = new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				serialNumber = System.getProperty(applicationShortName + ".serial-number", null);
				installationId = System.getProperty(applicationShortName + ".installation-id", null);
				activationKey = System.getProperty(applicationShortName + ".activation-key", null);
				validActivation = isValidActivation(activationKey, serialNumber, installationId, applicationId);

				// always valid, but we return the invocation time here
				installDate = System.currentTimeMillis();
				activationDate = System.currentTimeMillis();
				expirationDate = -1L;
				return null;
			}

		};

		AccessController.doPrivileged(action);
	}

	@Override
	protected IPreferences getUserPreferencesNode() {
		return userPreferences;
	}

	@Override
	public String licenseStatus() {
		return Messages.getString("OEMLicense.Status");
	}

}
