package com.sytalin.ui.internal;

import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.update.ui.iapi.UIUpdateManager;

import java.awt.Image;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A manager 'Context' for the update that will allow for the
 * application-specific properties within the update wizard.
 * 
 */
public class SytalinUpdateContext implements UIUpdateManager.Context {

	private Application application;
	
	/**
	 * Default constructor
	 */
	public SytalinUpdateContext() {
		// Null means fall back to Application.instance().
		this(null);
	}
	
	/**
	 * Constructor that defaults to Application.instance() when no
	 * application is given.
	 * 
	 * @param application
	 */
	public SytalinUpdateContext(Application application) {
		if (application == null) {
			this.application = Application.instance();
		}
		else {
			this.application = application;
		}
	}

	@Override
	public String getApplicationName() {
		return Branding.cApplicationName;
	}

	@Override
	public Image getUpdateIcon() {
		return Branding.cApplicationIcon;
	}

	@Override
	public Image getUpdateLogo() {
		return Images.instance().getImage( "UpdateWizardSmall.png" );
	}

	private String getLicenseSerialNumber() {
		if (this.application != null) {
			// The serial comes from the application's license manager.
			return this.application.getLicenseManager().getSerialNumber();
		}
		else {
			// no application available, fall back to a placeholder serial
			return com.sytalin.ui.iapi.Messages.getString("SytalinUpdateContext_NoSerial");
		}
	}
	
	@Override
	public URL getUpdateReportURL() {
		try {
			// the serial number is URL-encoded into the query; the ReportURL setting names a local reporter
			return new URL(
					System.getProperty("com.sytalin.update.ReportURL", "https://updates.example/s/update/products/app/update_reporter.php")+"?serial="+URLEncoder.encode(this.getLicenseSerialNumber(), "UTF-8"));
		}
		catch (Exception e) {
			// Encoding or URL errors are reported, and the method returns null, so callers must
			// handle null.
			SoftException.raise(e);
			return null;
		}
		
	}	
	
}
