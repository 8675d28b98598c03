package com.dornelix.general.core.api.numberformat;

import java.util.TimeZone;

/**
 * The time zone in which dates are entered and shown.
 */
public class TimeZoneProvider
{
	/**
	 * @return The machine's current default time zone
	 */
	public static TimeZone getCurrentTimeZone()
	{
		return TimeZone.getDefault();
	}
}
