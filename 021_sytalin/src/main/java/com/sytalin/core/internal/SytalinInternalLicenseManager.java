/*
 * Extends the inherited license manager with two license sources. The first is a branding-key
 * license read from system properties when Globals.cBrandingKey is set. The second is an automatic
 * trial, set up whenever the inherited state is not activated after construction or reset. The
 * trial path stores a per-version installation id in user configuration under the plug-in's id, so
 * later starts reuse that id and its expiration date. The edition is derived from the serial
 * number, and the trial serial counts as ProfessionalPlus.
 */
package com.sytalin.core.internal;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.Globals;
import com.sytalin.core.iapi.QLicenseManager;
import com.sytalin.core.iapi.SytalinLicenseManager;
import com.sytalin.core.iapi.Version;
import com.dornelix.document.core.iapi.license.ILicensor;
import com.dornelix.document.core.iapi.license.LicenseManager;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;

/**
 * License manager that handles automatic trial activation and branding-key licenses.
 */
public class SytalinInternalLicenseManager extends SytalinLicenseManager implements QLicenseManager {

	/** serial number assigned to automatic trial installations */
	protected static final String	sTrialSerial						= "E7VN6HTAXNEGWUTDNZ5WTR7ALX3X";

	private static final String sInstallationIdSystemPropertyKey = "branding.InstallationId";
	private static final String sSerialNumberSystemPropertyKey= "branding.SerialNumber";
	private static final String sActivationKeySystemPropertyKey= "branding.ActivationKey";
	/**
	 * Set only by a valid branding key; while it is true, nothing is written back to the install
	 * preferences.
	 */
	private boolean	 usingBrandingKey = false;
	
	public SytalinInternalLicenseManager(ILicensor application) {
		super(application);
		// activated is inherited state set during superclass construction; the trial is tried only
		// when that left it false.
		if (!activated) {
			activated = confirmTrialVersion();
		}
	}
	
	public void reset() {
		super.reset();
		if (!activated) {
			activated = confirmTrialVersion();
		}
	}


	@Override
	protected void readInstallPreferences() {
		if (Globals.cBrandingKey != null) {
			String installationId = secureGetProperty(sInstallationIdSystemPropertyKey);
			String serialNumber = secureGetProperty(sSerialNumberSystemPropertyKey);
			String activationKey = secureGetProperty(sActivationKeySystemPropertyKey);
			// All three properties must be present and the key must validate against the serial
			// and installation id; otherwise the stored preferences are read as usual.
			if (installationId != null && serialNumber != null && activationKey != null) {
				boolean	 activated = isValidActivationKey(activationKey, serialNumber, installationId);
				if (activated) {
					usingBrandingKey = true;
					// Returning here skips the inherited preference reading entirely.
					setLicenseInfo(this.new LicenseInfo(activationKey, serialNumber, installationId));
					return;
				}
			}
		}
		super.readInstallPreferences();
	}
	
	@Override
	protected boolean writeInstallPreferences() {
		if (usingBrandingKey) {
			// A branding license comes from system properties, so nothing is persisted, and true
			// reports success.
			return true;
		} else {
			return super.writeInstallPreferences();
		}
	}
	
	/**
	 * Returns the edition of this program.
	 */
	public QModelDocumentApplication.Edition getEdition() {
		return getEdition(serialNumber);
	}

	private QModelDocumentApplication.Edition getEdition(String aSerialNumberString) {
		// ProfessionalPlus is tested first, and the trial serial passes that test through the
		// override below, so a trial reports ProfessionalPlus.
		if (isValidProfessionalPlusSerialNumber(aSerialNumberString)) {
			return QModelDocumentApplication.Edition.ProfessionalPlus;
		} else if (isValidAcademicSerialNumber(aSerialNumberString)) {
			return QModelDocumentApplication.Edition.Academic;
		} else {
			return QModelDocumentApplication.Edition.Professional;
		}
	}

	/**
	 * Returns the formatted serial number, or null for the trial serial.
	 */
	public String getFormattedSerialNumber() {
		if (sTrialSerial.equals(serialNumber)) {
			return null;
		} else {
			return super.getFormattedSerialNumber();
		}
	}

	public boolean isTrialVersion() {
		// Both conditions must hold: the inherited check must report a trial, and the serial must
		// be 28 characters long or equal the trial serial.
		if (super.isTrialVersion()
				&& (serialNumber.length() == 28  || sTrialSerial.equals(serialNumber))) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String activate(String aSerialNumberString, String anInstallationId,
			String anActivationKey) {
		// remember if we need to restart for some kind of unlocking
		boolean	willNeedRestart = !isActivated() || getEdition() != getEdition(aSerialNumberString);
		String result = super.activate(aSerialNumberString, anInstallationId, anActivationKey);
		// request a restart if activation succeeded
		if (result == null) {
			// A null result means success; on failure the restart flag keeps its previous value.
			setNeedsRestart(willNeedRestart);
		}
		return result;
	}

	protected boolean isValidProfessionalPlusSerialNumber(String aSerialNumberString) {
		if (super.isValidProfessionalPlusSerialNumber(aSerialNumberString)) {
			return true;
		} else if (sTrialSerial.equals(aSerialNumberString)) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getSerialNumberExtension() {
		// Returns the characters from index 25 onward; for example, a 28-character serial gives
		// its last three characters. A null serial, or one of 25 characters or fewer, gives null.
		if (serialNumber != null && serialNumber.length() > 25) {
			return serialNumber.substring(25);
		} else {
			return null;
		}
	}
	
	private boolean confirmTrialVersion() {
		// Auto-trial is on unless this system property is set to something other than "true".
		if ("true".equals(System.getProperty("com.sytalin.core.SytalinLicenseManager.AutoTrial", "true"))) {
			boolean	needsToStore = false;
			// A serial that is already present keeps its installation id untouched.
			if (serialNumber == null) {
				serialNumber = sTrialSerial;
				needsToStore = true; 
				String version = Version.getVersion();
				// Only the first two dot-separated parts are kept, so a version a.b.c is stored
				// under the node VERSION_a_b; a version without a dot is used whole.
				String[] vs = version.split("\\.");
				if (vs.length > 1) {
					version = vs[0] + "_" + vs[1];
				}
				IConfiguration config = IConfiguration.cFactory.create();
				InputStream iStream = config.getUserConfigurationNode(Plugin.instance().getId(), "VERSION_" + version).getInputStream();
				// An existing node means a trial was already started for this version. Its first
				// line becomes the installation id, and an empty node ends the trial setup with
				// false.
				if (iStream != null) {
					try {
						BufferedReader reader = new BufferedReader(	new InputStreamReader(iStream));
						installationId = reader.readLine();	
						reader.close();
						if (installationId == null) {
							return false;
						}
						setExpirationDate(installationId);
					} catch (IOException e) {
						Logger.getLogger("com.sytalin.core.iapi.SytalinLicenseManager").log(Level.cSevere, "Unable to read installation id due to", e);
						return false;
					}
				} else { 
					// The new id is written to the same node, so the next start reads it back and
					// keeps the same expiration date. A failed write is only logged.
					installationId = generateInstallationId(serialNumber, false);
					setExpirationDate(installationId);
					try {
						OutputStream	oStream = config.getUserConfigurationNode(Plugin.instance().getId(), "VERSION_" + version).getOutputStream();
						Writer writer = new OutputStreamWriter(oStream);
						writer.write(installationId);	
						writer.close();
					} catch (IOException e) {
						Logger.getLogger("com.sytalin.core.iapi.SytalinLicenseManager").log(Level.cSevere, "Unable to write installation id due to", e);
					}
				}
			}
			if (activationKey == null) {
				// The key is derived from a random UUID, passed through filterLicenseString with
				// 32, and then persisted through writeInstallPreferences below.
				activationKey = filterLicenseString(UUID.randomUUID().toString(), 32);
				needsToStore = true;
			}
			if (needsToStore) {
				writeInstallPreferences();
			}
			// The trial counts as activated only when the serial validates and the expiration date
			// has not passed.
			if (isValidSerialNumber(serialNumber) && !isExpired()) {
				return true;
			}
		}
		return false;
	}
}
