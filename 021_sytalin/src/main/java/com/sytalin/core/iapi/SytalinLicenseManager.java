/*
 * License manager for the modeler that keeps its installation data under the modeler-v5 node in
 * both the system and the user preference trees. A serial number is accepted when it validates
 * against any of three SKU ids: academic, professional or professional plus. Per-SKU validation
 * goes to the inherited isValidSerialNumber(String, int), and reset also clears the needs-restart
 * flag.
 */
package com.sytalin.core.iapi;

import com.dornelix.document.core.iapi.license.ILicensor;
import com.dornelix.document.core.iapi.license.LicenseManager;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class SytalinLicenseManager extends LicenseManager 
{   	
	private static final String sInstallPreference = "modeler-v5";
	   
	/**
	 * SKU id for academic serial numbers
	 */
	private static final int sAcademicSkuId = 51;

	/**
	 * SKU id for professional serial numbers
	 */
	private static final int sProfessionalSkuId = 52;
	
	private static final int sProfessionalPlusSkuId = 53;
	
	/**
	 * Constructor
	 * @param application
	 */
	public SytalinLicenseManager(ILicensor application)
	{
		super(application);
	}

    protected Preferences getApplicationPreferences() 
	{
		return SubxPreferences.instance().getSystemPreferences().node(sInstallPreference);
	}

	/**
	 * Get the user preferences node for this installation
	 * 
	 * @param readOnly
	 * @return User preferences or null if not found
	 */
    protected Preferences getUserPreferences(boolean readOnly) 
	{
		try 
		{
		  	// In read-only mode a missing node yields null instead of being created, because
		  	// Preferences.node creates nodes that don't exist. A backing-store failure during the
		  	// check also yields null.
		  	if (readOnly && !SubxPreferences.instance().getUserPreferences().nodeExists(sInstallPreference)) 
		  	{
		  		return null;
		  	} 
		}
		catch (BackingStoreException bse) 
		{
		    return null;
		}

		// Reached for writable access, or for read-only access when the node exists; the node is
		// created if needed.
		return SubxPreferences.instance().getUserPreferences().node(sInstallPreference);
	}

	public boolean isValidSerialNumber(String serialNumber) 
	{
		// Checks academic first, then professional, then professional plus, and stops at the first
		// match.
		boolean b = isValidAcademicSerialNumber(serialNumber) || isValidProfessionalSerialNumber(serialNumber) || isValidProfessionalPlusSerialNumber(serialNumber);
		
		return b;
	}

	private boolean isValidProfessionalSerialNumber(String serialNumber) 
	{
		return isValidSerialNumber(serialNumber,  sProfessionalSkuId);
	}

	protected boolean isValidProfessionalPlusSerialNumber(String serialNumber)
	{
	    return isValidSerialNumber(serialNumber, sProfessionalPlusSkuId);
	}
	
	protected boolean isValidAcademicSerialNumber(String serialNumber) 
	{
		return isValidSerialNumber(serialNumber, sAcademicSkuId);
	}

	@Override
	public void reset() 
	{
		super.reset();
		// Runs after the inherited reset, so the needs-restart flag ends up false whatever that
		// reset did.
		setNeedsRestart(false);
	}
}
