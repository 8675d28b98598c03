package com.sytalin.core.iapi.license;

import com.google.common.io.Files;
import com.sytalin.core.internal.license.ActivationKey;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LicenseUtilities
{
   /**
    * Takes the given string and formats the input typically used for serial no. or activation codes 
    * to be placed into groups of chars
    * @param input the input
    * @param sizeOfGroup the number of characters per group
    * @return the formatted string, with separators between groups
    */
   public static String getFormattedString(String input, int sizeOfGroup)
   {
      if (input == null)
      {
         return null;
      }
      int strLength = input.length();
      // Capacity allows one dash per group. For example, "abcd1234" with 4 gives "ABCD-1234", with
      // no dash after the last group. sizeOfGroup must be positive.
      StringBuilder buf = new StringBuilder(strLength + strLength / sizeOfGroup);
      for (int i = 0; i < strLength; i++)
      {
         buf.append(Character.toUpperCase(input.charAt(i)));
         if ((i < strLength - 1) && ((i + 1) % sizeOfGroup == 0))
         {
            buf.append('-');
         }
      }
      return buf.toString();
   }
   
   public static String filterLicenseString(String input, int maxLength)
   {
      if (input == null)
      {
         return null;
      }
      
      StringBuilder buf = new StringBuilder(maxLength);
      // Uppercase first, so lowercase input passes the ActivationKey.isValidChar test. Invalid
      // characters are dropped and at most maxLength are kept.
      input = input.toUpperCase();
      for (int i = 0; i < input.length() && buf.length() < maxLength; i++)
      {
         char c = input.charAt(i);
         if (ActivationKey.isValidChar(c))
         {
            buf.append(c);
         }            
      }
      return buf.toString();
   }
   
   /**
    * Validate a Serial number using the magic checksum algorithm
    * @param serial the serial number
    * @return true if the serial is valid, false otherwise 
    */
   public static boolean isValidSerialNumber(String serial, int productId, int maxSize)
   {
      if (serial.length() < maxSize)
      {
         return false;
      }
      int total = productId * 17;
      // Only the first maxSize characters count, so a longer serial is judged on that prefix.
      // serial must not be null.
      for (int i = 0; i < maxSize; i++)
      {
         int n = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".indexOf(serial.charAt(i));
         if (i % 2 == 1)
         {
            total += n * i;
         }
         else
         {
            total += n;
         }
      }
      return total % 32 == 0;
   }
   
   private LicenseUtilities()
   {}
   

   /**
    * @return  the enterpriseSerial
    */
   public static String getEnterpriseSerial()
   {
      if (sEnterpriseSerial == null)
      {
         // Looked up in the working directory. Only a serial passing the checksum is cached, so a
         // missing, unreadable or invalid file is read again on every call.
         File file = new File(SystemPropertyUtilities.getProperty("user.dir"), cEnterpriseSerialFile);
         if (file.exists())
         {
            String testSerial = null;
            try
            {
               testSerial = Files.asCharSource(file, StandardCharsets.ISO_8859_1).readFirstLine();
            }
            catch (IOException e)
            {}
            if (testSerial != null && isValidSerialNumber(testSerial, 117, 30))
            {
               sEnterpriseSerial = testSerial;
            }
         }
      }
      return sEnterpriseSerial;
   }


   private static String sEnterpriseSerial = null;
   private static final String cEnterpriseSerialFile = "enterprise.ser";
}
