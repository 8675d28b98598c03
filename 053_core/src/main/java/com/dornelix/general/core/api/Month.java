package com.dornelix.general.core.api;

import java.text.DateFormatSymbols;

/**
 * The months of the year in calendar order, so ordinal() is the zero based month number.
 */
public enum Month
{
	January, February, March, April, May, June, July, August, September, October, November, December;

	/**
	 * The month's full name in the default locale, e.g. "January".
	 */
	public String getFullName()
	{
		return DateFormatSymbols.getInstance().getMonths()[ ordinal() ];
	}

	/**
	 * The month's short name in the default locale, e.g. "Jan".
	 */
	public String getAbbreviation()
	{
		return DateFormatSymbols.getInstance().getShortMonths()[ ordinal() ];
	}
}
