package com.sytalin.core.iapi.license;

/**
 * An interface for a licensing activation service which provides an API for getting
 * and setting license information.
 */
public interface ILicenseActivationService
{
   /**
    * Loads the current activation information for the supplied install ID 
    * @param installLicense a valid installation ID
    * @return the LicenseInfo if it exists for the specified installation, null if the installation ID
    * does not match an existing license 
    */
   public LicenseInfo checkActivation(LicenseInfo installLicense);
   
   /**
    * Save the activation information for the given installation ID
    * @param activationInfo the activation information to set
    */
   public LicenseInfo activate(LicenseInfo activationInfo);
   
   /**
    * Note this method is made for testing purposes, to allow activating a LicenseInfo with a multiplier to let you 
    * put more activations in the test database.
    * @param activationInfo the activation information to activate, which should contain the install ID and other user info
    * @param useExcess if true, will allow activation up to multiplier * normal limit
    * @return the resulting license information
    */
   public LicenseInfo activateWithKey(LicenseInfo activationInfo, boolean useExcess);
   
   
   
   /**
    * @return a new installation ID which can be used to identify this and other machines. 
    */
   public String generateInstallationId();
}
