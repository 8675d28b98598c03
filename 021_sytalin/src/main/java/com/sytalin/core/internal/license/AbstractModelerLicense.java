/*
 * Base for licences kept in the "modeler-lic" child of the user preferences node. readLicense and
 * storeLicense both get that child and pass it to the subclass's readLicenseFrom or
 * writeLicenseTo. storeLicense then flushes the node, logging a BackingStoreException rather than
 * rethrowing it. The installation id is fixed at construction, and installDate starts as the
 * construction time.
 */
package com.sytalin.core.internal.license;

import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;

public abstract class AbstractModelerLicense extends AbstractLicense {

	private static final Logger logger = StaticLoggerFactory.getLogger(AbstractModelerLicense.class);
	
	protected static final String MODELER_LICENSE_NODE = "modeler-lic";
	
	protected AbstractModelerLicense(IPreferences userPreferences,
			String installationId, int applicationId) {
		super(userPreferences, applicationId);
		this.installationId = installationId;
		installDate = System.currentTimeMillis();
	}
	
	@Override
	protected void readLicense() {
		IPreferences preferences = getUserPreferencesNode();
		readLicenseFrom(preferences);
	}
	
	protected abstract void readLicenseFrom(IPreferences iPreferences);

	@Override
	protected void storeLicense() {
		IPreferences preferences = getUserPreferencesNode();
		writeLicenseTo(preferences);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			logger.error("Failed to flush license preferences: {}", e.getMessage());
		}
	}
	
	protected abstract void writeLicenseTo(IPreferences iPreferences);

	@Override
	protected IPreferences getUserPreferencesNode() {
		return userPreferences.node(MODELER_LICENSE_NODE);
	}
}
