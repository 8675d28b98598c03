package com.sytalin.core.iapi.license;

import com.dornelix.general.core.api.preferences.IPreferences;

/**
 * An interface which provides the necessary context to the licenser for building 
 * license keys, etc.
 */
public interface ILicensor
{
   /**
    * @return the user preferences to use for saving settings
    */
   public IPreferences getUserPreferences();
   
   /**
    * @return the full name of the Sytalin application, eg "Sytalin Enterprise Destkop"
    */
   public String getApplicationName();
   /**
    * @return the short name of the Sytalin application, eg "sytalin"
    */
   public String getApplicationShortName();
   
   /**
    * @return a unique application ID which is used to give this particular application its own
    * range of serial numbers
    */
   public int getApplicationID();
}
