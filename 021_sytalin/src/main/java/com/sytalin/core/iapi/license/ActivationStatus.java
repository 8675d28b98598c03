package com.sytalin.core.iapi.license;

/**
 * An enumeration describing the status of a Sytalin activation. 
 */
public enum ActivationStatus
{
   /** The activation has been completed and was successful. */
   ACTIVE,
   /** The server has responded that the user has to confirm that the correct information was 
     * entered and to click "Activate" if that is the case. */
   NEED_CONFIRMATION,
   /** The user entered a bad email, serial or address */
   BAD_INFO,
   /** The user entered a serial which doesn't match any license */
   NO_LICENSE_MATCH,
   /** The user entered a serial which is listed a marked inactive (will get this if they enter a
     * serial for the wrong version) */
   LICENSE_NOT_ACTIVE,
   /** The user entered a serial which is marked inactive */
   ACTIVATION_NOT_ACTIVE,
   /** The user has run out of license activations for their serial. */ 
   LIMITS_EXCEEDED,
   /** An error occurred while communicating with the server */
   COMMUNICATION_ERROR,
   /** An unspecified error occurred */
   ERROR;


}
