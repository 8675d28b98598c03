package com.sytalin.core.iapi.license;

import java.util.Date;

/**
 * Implementations of this interface deal with management of Sytalin activation and trial
 * period expiration.
 */
public interface QLicenseManager
{
   /**
    * An object describing the result of an activation request.
    */
   public static class ActivationResult
   {
      /**
       * Success is stored apart from status, so callers check both. isNeedsConfirmation is false
       * for a null status.
       */
      public ActivationResult(ActivationStatus status, boolean success, String
            message)
      {
         super();
         this.status = status;
         this.success = success;
         this.message = message;
      }

      /**
       * True only for NEED_CONFIRMATION; the caller should then call activate again with
       * confirmation set to true.
       */
      public boolean isNeedsConfirmation()
      {
         return ActivationStatus.NEED_CONFIRMATION.equals(status);
      }
      
      public boolean isSuccess()
      {
         return success;
      }

      public String getMessage()
      {
         return message;
      }
      
      /**
       * @return the status
       */
      public ActivationStatus getStatus()
      {
         return status;
      }

      private final ActivationStatus status;
      private final boolean success;
      private final String message;
   }

   /**
    * @return the number of days to expiration, which is MAX_VALUE for no expiration,
    * or negative for already expired 
    */
   public default int getNumberOfDaysToExpiration()
   {
      if (getExpirationDate() == null)
      {
         return Integer.MAX_VALUE;
      }
      // Both times are milliseconds since the epoch, so delta is in milliseconds and the division
      // chain turns it into whole days.
      long today = System.currentTimeMillis();
      long expiration = getExpirationDate().getTime();
      long delta = expiration - today;
      
      // Division truncates toward zero, so a partial day is dropped for future dates, and the -1
      // keeps any past date negative. For example, 36 hours ahead gives 1, and 12 hours past gives
      // (int) -0.5 = 0, then -1.
      return (int) (delta / 1000 / 60 / 60 / 24) + ((delta < 0) ? -1 : 0);
   }

   /**
    * @return the date on which the software was installed
    */
   public Date getInstallationDate();

   /**
    * @return the date when the software was activated
    */
   public Date getActivationDate();
   
   /**
    * @return the stored expiration date of the software
    */
   public Date getExpirationDate();

   /**
    * @return the application that we are installed over
    */
   public ILicensor getApplication();

   /**
    * @return the serial number used for activation if we have been activated, null otherwise
    */
   public String getSerialNumber();
   
   /**
    * @return true/false returns a validity, as long as it is not blank or null
    */
   public boolean isValidSerial(final String aSerial);
   
   /** 
    * @return the installation ID used to deliver the serial info
    */
   public String getInstallationId();
   
   /**
    * @return true if we can run, as long as the trial has not expired
    */
   public boolean canRun();
   
   /**
    * @return the last known status of the licenser
    */
   public String licenseStatus();
   
   /**
    * @return if the user has successfully activated, this is the email from that activation, otherwise null
    */
   public String getUserEmail();
   
   /**
    * @return true if the user running the product is doing so from a trial period, false otherwise.
    */
   public boolean isTrialVersion();
   
   /**
    * Activates the product.
    * <p>
    * Note that it is possible to get the ActivationStatus != ACTIVE and have the result be close to success
    * if the server needs additional confirmation (NEED_CONFIRMATION).
    * Clients should check for that status and if found, call activate again with confirmation is true.  
    * <p>
    * @param userName a user name (cannot be blank)
    * @param organization an organization name
    * @param email an email
    * @param serialNumber a serial number 
    * @param confirmation a boolean indicating if the user has confirmed the supplied contact info
    * @return an activation result object
    * <dl>
    * <dt>{@link ActivationStatus#ACTIVE}</dt> <dd>normal success, the info is set</dd>
    * 
    * <dt>{@link ActivationStatus#NEED_CONFIRMATION}</dt> <dd>confirmation is required</dd>
    * <dt>{@link ActivationStatus#BAD_INFO}</dt> <dd>an entry is blank or the email does not match valid form</dd>
    * <dt>{@link ActivationStatus#LIMITS_EXCEEDED}</dt> <dd>no activations remaining</dd>
    * <dt>{@link ActivationStatus#NO_LICENSE_MATCH}</dt> <dd>serial number not found in the database</dd>
    * <dt>{@link ActivationStatus#LICENSE_NOT_ACTIVE}</dt> <dd> license is present but marked inactive</dd>
    * <dt>{@link ActivationStatus#ACTIVATION_NOT_ACTIVE}</dt> <dd> activation has been marked inactive</dd>
    * <dt>{@link ActivationStatus#COMMUNICATION_ERROR}</dt> <dd>a communication error occurred during activation attempt</dd>
    * <dt>{@link ActivationStatus#ERROR}</dt> <dd>an unspecified error</dd>
    * </dl>
    */
   public ActivationResult activate(String userName, String organization, String email, String serialNumber, boolean confirmation);

   /**
    * The same as the other activate, but you can supply the installation key
    * @param userName
    * @param organization
    * @param email
    * @param serialNumber
    * @param existingKey
    * @param confirmation
    * @return an activation result object
    */
   public ActivationResult activate(String userName, String organization, String email, String serialNumber, String existingKey, boolean confirmation);
   
   /**
    * Performs an activation check.
    */
   public void checkActivation();

   /**
    * Performs an activation check immediately.
    */
   public void checkActivationImmediately();

   /**
    * Completely reset the licensing information 
    */
   public void reset();

}
