package com.dornelix.general.core.api.numberformat;

/**
 * A kind of number format (general, number, currency, date ...), as shown to the user.
 */
public interface NumberFormatType
{
	/**
	 * @return The factory that makes formats of this kind
	 */
	XStandardNumberFormatFactory getFactory();
}
