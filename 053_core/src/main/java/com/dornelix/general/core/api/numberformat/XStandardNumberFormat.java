package com.dornelix.general.core.api.numberformat;

import com.dornelix.general.core.iapi.numberformat.StandardNumberFormatFactory;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Locale;

/**
 * A number format given by a spreadsheet format code: up to four sections (positive; negative;
 * zero; text) of digit placeholders 0 # ?, decimal point, thousands separator and scaling comma,
 * %, E+ exponent, ?/? fractions, date and time codes (y m d h s AM/PM, [h] for elapsed hours),
 * "quoted" and \escaped text, _x spacing, *x fill, @ for text, [Red] colours, [>100] conditions and
 * General. The code is written with . and , and shown with the separators of the format's locale.
 */
public interface XStandardNumberFormat extends INumberFormat.Single, IHasNumericFormat.Single, IHasDateTimeFormat.Single
{
	XStandardNumberFormatFactory cFactory = new StandardNumberFormatFactory();

	/**
	 * Marks, in text for layout, that the next character stands for a space as wide as it
	 */
	char cSpacerChar = '\uE000';

	/**
	 * Marks, in text for layout, that the next character is repeated to fill the cell
	 */
	char cRepeaterChar = '\uE001';

	String getFormatString();

	/**
	 * @return The code in the form spreadsheet files use
	 */
	String getExcelNumberFormatString();

	SubxLocale getLocale();

	/**
	 * @return The text the user gave the format, or null
	 */
	String getDescription();

	/**
	 * @return Why the code is not a valid format, or null when it is
	 */
	String getErrorMessage();

	boolean hasError();

	int getDecimalPlaces();

	/**
	 * @return Whether the format shows dates or times
	 */
	boolean isDateTime();

	/**
	 * Same as {@link #isDateTime()}
	 */
	boolean hasDateTimePattern();

	/**
	 * @param inForLayout true for text whose width is measured: spacing stands as its character
	 *            and fill is left out
	 */
	String format( double inValue, boolean inForLayout );

	/**
	 * @return The text to draw in the rectangle: General shows as many digits as fit; spacing and
	 *         fill come marked with {@link #cSpacerChar} and {@link #cRepeaterChar}
	 */
	String format( double inValue, Graphics2D inGraphics, FontMetrics inMetrics, Rectangle inBounds );

	/**
	 * @return Whether the value's section uses spacing or fill
	 */
	boolean hasSpecialLayoutSpacing( double inValue );
}
