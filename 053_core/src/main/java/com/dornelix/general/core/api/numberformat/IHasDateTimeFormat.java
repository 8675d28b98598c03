package com.dornelix.general.core.api.numberformat;

/**
 * A format that shows dates or times.
 */
public interface IHasDateTimeFormat
{
	/**
	 * One format.
	 */
	interface Single extends IHasDateTimeFormat
	{
		/**
		 * @return The part of the format code that shows the time of day, or null when it shows
		 *         none
		 */
		String getTimeString();
	}
}
