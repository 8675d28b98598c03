package com.dornelix.general.core.api.numberformat;

import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.value.DateTime;

import java.util.Date;
import java.util.Locale;

/**
 * Reads dates, and dates with times, of a locale as {@link Date}s.
 */
public class DateTimeParser
{
	private final DateFormatParser parser;

	public DateTimeParser( final Locale inLocale )
	{
		parser = new DateFormatParser( inLocale );
	}

	/**
	 * @return The date or date and time of the text, or null when it is neither
	 */
	public Object parse( final String inText )
	{
		InputParser.NumberFormatPair pair = parser.parseDateTime( inText, true, true );
		if( pair == null || ( (DateTime) pair.getValue().getDateValue() ).isTimeOnly() ) return null;
		return new Date( SubxDateTime.convertSytalinDateToMillis( pair.number ) );
	}

	/**
	 * @return Whether the text is a date without a time, in the user's locale
	 */
	public static boolean isDate( final String inText )
	{
		return isDate( inText, null );
	}

	public static boolean isDate( final String inText, final Locale inLocale )
	{
		return new DateFormatParser( inLocale ).parseDate( inText ) != null;
	}

	/**
	 * @return Whether the text is a date with a time, in the user's locale
	 */
	public static boolean isDateTime( final String inText )
	{
		return isDateTime( inText, null );
	}

	public static boolean isDateTime( final String inText, final Locale inLocale )
	{
		InputParser.NumberFormatPair pair = new DateFormatParser( inLocale ).parseDateTime( inText );
		if( pair == null ) return false;
		DateTime value = (DateTime) pair.getValue().getDateValue();
		return !value.isDateOnly() && !value.isTimeOnly();
	}
}
