package com.dornelix.general.core.api.numberformat;

import com.dornelix.general.core.api.property.XProperty;

import java.util.Locale;

/**
 * Makes standard number formats. A null locale stands for the user's.
 */
public interface XStandardNumberFormatFactory
{
	/**
	 * @return The General format
	 */
	XStandardNumberFormat getDefaultFormat( Locale inLocale );

	/**
	 * @return The format of the code (its kind read from the code), or null for a null code
	 */
	XStandardNumberFormat getNumberFormat( String inCode, Locale inLocale );

	XStandardNumberFormat getNumberFormat( String inCode, NumberFormatType inType, Locale inLocale );

	/**
	 * @return The format with the property changed: {@link IHasNumericFormat#decimalPlaces} sets
	 *         the decimal places of its number sections
	 */
	XStandardNumberFormat getNumberFormat( INumberFormat inFormat, XProperty<?, ?> inProperty, Object inValue );

	/**
	 * @return The format of the code; never null: an invalid code gives a format whose
	 *         {@link XStandardNumberFormat#getErrorMessage()} says why
	 */
	XStandardNumberFormat parse( String inCode, NumberFormatType inType, Locale inLocale );
}
