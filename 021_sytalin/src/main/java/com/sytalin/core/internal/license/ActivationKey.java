package com.sytalin.core.internal.license;

import com.dornelix.general.core.iapi.math.SubxDateTime;

import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class ActivationKey {
	public static final String cMap = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	public static final int ACTIVATION_KEY_LENGTH = 30;
	
	private static final int OFFSET = 8;

	/**
	 * Generates an activation key from the serial number, installation id and date.
	 * The date is embedded positionally in the key.
	 * @return the activation key
	 */
	public static String generateActivationKey(String serialNumber, String installationId, Date date) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(date);
		int year = c.get(Calendar.YEAR) - 2000;	// Two digit year
		int doy  = c.get(Calendar.DAY_OF_YEAR);	// Three digit doy
		
		StringBuilder result = new StringBuilder();
		try {
			String key = Messages.getKey();
			int len = cMap.length();
			for (int ct=0; ct < ACTIVATION_KEY_LENGTH; ct++) {
				// Positions 20 - 21 are reserved for the two-digit year
				// Positions 25 - 27 are reserved for the three-digit day-of-year
				if (ct == 18 + 2)
					result.append( cMap.charAt( (year/10) + OFFSET) );
				else if (ct == 18 + 3)
					result.append( cMap.charAt( (year%10) + OFFSET) );
				else if (ct == 18 + 7) { 
					int v = doy/100; doy %= 100;
					result.append( cMap.charAt( v + OFFSET) );
				} else if (ct == 18 + 8) {
					int v = doy/10; doy %= 10;
					result.append( cMap.charAt( v + OFFSET) );
					result.append( cMap.charAt( doy + OFFSET) );
					ct++;
				} else {
					int val = 0;
					// Calculate a value from the serial number, installation id, and hidden key
					if (ct < serialNumber.length()) 
						val += serialNumber.charAt(ct);
					if (ct < installationId.length()) 
						val += installationId.charAt(ct);
					if (ct < key.length())
						val += key.charAt(ct);
					result.append( cMap.charAt(val % len) );
				}
			}
		} catch (Throwable e) {
			throw new RuntimeException("While calculating hash", e);
		}
		return result.toString();
	}
	
	/**
	 * Is this a valid map character?
	 */
	public static boolean isValidChar(char c) {
		return cMap.indexOf(c) != -1;
	}
	/**
	 * Given an activation key, pull out the embedded date
	 */
	public static Date parseDate(String activationCode) throws ParseException {
		if (activationCode.length() < ACTIVATION_KEY_LENGTH - 2) 
			throw new ParseException("Invalid length for activation code", activationCode.length());
		
		// Pull out the digits
		int y1 = cMap.indexOf( activationCode.charAt(18 + 2)) - OFFSET,
			y0 = cMap.indexOf( activationCode.charAt(18 + 3)) - OFFSET,
			d2 = cMap.indexOf( activationCode.charAt(18 + 7)) - OFFSET,
			d1 = cMap.indexOf( activationCode.charAt(18 + 8)) - OFFSET,
			d0 = cMap.indexOf( activationCode.charAt(18 + 9)) - OFFSET;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(Calendar.YEAR, 2000 + y1*10 + y0);
		c.set(Calendar.DAY_OF_YEAR, d2*100 + d1*10 + d0);
		SubxDateTime.setEndOfDay(c);	// valid until the end of that day
		return c.getTime();
	}
	/**
	 * Generate a random key
	 * @param length The length
	 * @return The string of random characters
	 */
	public static String generateRandomKey(int length) {
		StringBuffer buffer = new StringBuffer(length);
		Random random = new SecureRandom();
		int size = cMap.length();
		for (int ct=0; ct < length; ct++) {
			buffer.append(cMap.charAt(random.nextInt(size)));
		}
		return buffer.toString();
	} 
	/**
	 * @param activationId - The generated activation code,
	 * @param installationId - The installation id
	 * @return true if the activation id is valid
	 */
	public static boolean validate(String serialNumber, String installationId, String activationId, Date expiry) {
		if (serialNumber == null || installationId == null)
			return false;

		String test;
		try {
			test = generateActivationKey(serialNumber, installationId, expiry);
		} catch (RuntimeException e) {
			return false; // no key to compute with: every code is refused
		}
		return test.substring(0, 20).equals(activationId.substring(0, 20)); // the embedded date is not compared
	}
}
