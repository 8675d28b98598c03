/*
 * Exposes the standard number format kinds of the api layer under c-prefixed names, and lists all
 * of them in a read-only list.
 */
package com.dornelix.general.core.iapi.numberformat;

import com.dornelix.general.core.api.numberformat.NumberFormatType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of standard number format, as constants.
 */
public class NumberFormatTypes
{
	/**
	 * Each constant is the same object as the matching api constant, so comparing with == against
	 * either name gives the same result.
	 */
	public static final NumberFormatType cGeneral = com.dornelix.general.core.api.numberformat.NumberFormatTypes.GENERAL;

	public static final NumberFormatType cNumber = com.dornelix.general.core.api.numberformat.NumberFormatTypes.NUMBER;

	public static final NumberFormatType cCurrency = com.dornelix.general.core.api.numberformat.NumberFormatTypes.CURRENCY;

	public static final NumberFormatType cAccounting = com.dornelix.general.core.api.numberformat.NumberFormatTypes.ACCOUNTING;

	public static final NumberFormatType cDateTime = com.dornelix.general.core.api.numberformat.NumberFormatTypes.DATETIME;

	public static final NumberFormatType cPercent = com.dornelix.general.core.api.numberformat.NumberFormatTypes.PERCENT;

	public static final NumberFormatType cFraction = com.dornelix.general.core.api.numberformat.NumberFormatTypes.FRACTION;

	public static final NumberFormatType cScientific = com.dornelix.general.core.api.numberformat.NumberFormatTypes.SCIENTIFIC;

	public static final NumberFormatType cText = com.dornelix.general.core.api.numberformat.NumberFormatTypes.TEXT;

	public static final NumberFormatType cSpecial = com.dornelix.general.core.api.numberformat.NumberFormatTypes.SPECIAL;

	public static final NumberFormatType cCustom = com.dornelix.general.core.api.numberformat.NumberFormatTypes.CUSTOM;

	/**
	 * @return Every kind, in the order shown to the user
	 */
	public static List<NumberFormatType> values()
	{
		// Builds a new read-only list over the api values() array on each call; the list keeps the
		// array's order, and add, remove or set on it throw UnsupportedOperationException.
		return Collections.unmodifiableList( Arrays.asList( com.dornelix.general.core.api.numberformat.NumberFormatTypes.values() ) );
	}
}
