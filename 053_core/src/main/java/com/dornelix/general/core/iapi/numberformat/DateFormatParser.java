package com.dornelix.general.core.iapi.numberformat;

import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.TimeZoneProvider;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.core.iapi.value.TypedValue;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads dates and times as people type them: numeric dates in the locale's order of day, month and
 * year (2014-03-01 always year first), month names ("1 March 2014", "Mar 1, 2014", "1-Mar",
 * "Mar-14"), times (13:45, 1:45:30 PM, 1 pm) and a date followed by a time. Two-digit years 00 to
 * 29 are 2000 to 2029, the others 1930 to 1999; a date without a year is in the current year.
 */
public class DateFormatParser
{
	private static final Pattern cTime = Pattern.compile( "(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:[.,](\\d+))?)?\\s*([aApP][mM]?)?|(\\d{1,2})\\s*([aApP][mM])" ); //$NON-NLS-1$

	private static final Pattern cNumericDate = Pattern.compile( "(\\d{1,4})([-/.])(\\d{1,2})(?:\\2(\\d{1,4}))?" ); //$NON-NLS-1$

	private static final Pattern cNamedDate = Pattern.compile( "(\\d{1,4})?[-\\s./,]*(\\p{L}+)\\.?[-\\s./,]*(\\d{1,4})?(?:[-\\s./,]+(\\d{1,4}))?" ); //$NON-NLS-1$

	private final Locale locale;

	/** the locale's order of the date's fields, as in "dmy" */
	private final String order;

	private final DateFormatSymbols names;

	/**
	 * For the user's locale
	 */
	public DateFormatParser()
	{
		this( null );
	}

	public DateFormatParser( final Locale inLocale )
	{
		locale = inLocale == null ? LocaleResolver.forUser() : inLocale;
		names = DateFormatSymbols.getInstance( locale );
		String pattern = ( (SimpleDateFormat) DateFormat.getDateInstance( DateFormat.SHORT, locale ) ).toPattern().toLowerCase( Locale.ROOT );
		int d = pattern.indexOf( 'd' ), m = pattern.indexOf( 'm' ), y = pattern.indexOf( 'y' );
		order = y >= 0 && y < m && y < d ? "ymd" : d >= 0 && d < m ? "dmy" : "mdy"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return The date, or null when the text is not a date (or has a time)
	 */
	public InputParser.NumberFormatPair parseDate( final String inText )
	{
		InputParser.NumberFormatPair ret = parseDateTime( inText );
		return ret != null && ret.getValue() instanceof TypedValue.DateValue && ( (DateTime) ret.getValue().getDateValue() ).isDateOnly() ? ret : null;
	}

	/**
	 * @return The date, time, or date and time, or null when the text is none of them
	 */
	public InputParser.NumberFormatPair parseDateTime( final String inText )
	{
		return parseDateTime( inText, true, true );
	}

	/**
	 * @param inDate whether a date is looked for
	 * @param inTime whether a time is looked for; with both false nothing is read
	 * @return The value read, or null
	 */
	public InputParser.NumberFormatPair parseDateTime( final String inText, final boolean inDate, final boolean inTime )
	{
		if( inText == null ) return null;
		String text = inText.trim().replaceAll( "\\s+", " " ); //$NON-NLS-1$ //$NON-NLS-2$
		if( text.isEmpty() ) return null;
		// a time at the end
		LocalTime time = null;
		String timeCode = null;
		String datePart = text;
		Matcher tm = cTime.matcher( text );
		int timeStart = -1;
		while( tm.find() )
			if( tm.end() == text.length() && ( tm.start() == 0 || text.charAt( tm.start() - 1 ) == ' ' ) ) timeStart = tm.start();
		if( timeStart >= 0 && inTime )
		{
			tm = cTime.matcher( text.substring( timeStart ) );
			if( !tm.matches() ) return null;
			if( timeStart == 0 && tm.group( 1 ) != null && tm.group( 5 ) == null && Integer.parseInt( tm.group( 1 ) ) >= 24 ) return elapsed( tm );
			time = time( tm );
			if( time == null ) return null;
			boolean ampm = tm.group( 5 ) != null || tm.group( 7 ) != null;
			timeCode = ( tm.group( 3 ) != null ? "h:mm:ss" : "h:mm" ) + ( ampm ? " AM/PM" : "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			datePart = text.substring( 0, timeStart ).trim();
		}
		// a weekday before the date says nothing more
		String weekday = weekdayAt( datePart ), whole = datePart;
		if( weekday != null ) datePart = datePart.substring( weekday.length() ).replaceFirst( "^[,.]?\\s*", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		LocalDate date = null;
		String dateCode = null;
		if( !datePart.isEmpty() )
		{
			if( !inDate ) return null;
			String[] code = new String[1];
			date = date( datePart, code );
			// a month's abbreviation can be a weekday's too, as "mar" in Spanish
			if( date == null && weekday != null ) date = date( whole, code );
			if( date == null ) return null;
			dateCode = code[0];
		}
		if( date == null && time == null ) return null;
		InputParser.NumberFormatPair ret = new InputParser.NumberFormatPair();
		java.util.TimeZone zone = TimeZoneProvider.getCurrentTimeZone();
		double fraction = time == null ? 0 : time.toNanoOfDay() / 86400e9;
		ret.number = ( date == null ? 0 : SubxDateTime.getDate( date ) ) + fraction;
		ret.format = dateCode == null ? timeCode : timeCode == null ? dateCode : dateCode + " " + timeCode; //$NON-NLS-1$
		DateTime value = date == null ? new DateTime( time, zone ) : time == null ? new DateTime( date, zone ) : new DateTime( LocalDateTime.of( date, time ), zone );
		ret.setValue( new TypedValue.DateValue( value ) );
		return ret;
	}

	/**
	 * @return The number of days of a time of 24 hours or more, as "36:30"
	 */
	private static InputParser.NumberFormatPair elapsed( final Matcher inMatch )
	{
		InputParser.NumberFormatPair ret = new InputParser.NumberFormatPair();
		double seconds = Integer.parseInt( inMatch.group( 1 ) ) * 3600.0 + Integer.parseInt( inMatch.group( 2 ) ) * 60.0
				+ ( inMatch.group( 3 ) == null ? 0 : Integer.parseInt( inMatch.group( 3 ) ) );
		ret.number = seconds / 86400;
		ret.format = inMatch.group( 3 ) == null ? "[h]:mm" : "[h]:mm:ss"; //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	/**
	 * @return The name of a weekday the text starts with, in the locale or in English, or null
	 */
	private String weekdayAt( final String inText )
	{
		String lower = inText.toLowerCase( locale );
		for( DateFormatSymbols symbols : new DateFormatSymbols[] { names, DateFormatSymbols.getInstance( Locale.ENGLISH ) } )
			for( String[] list : new String[][] { symbols.getWeekdays(), symbols.getShortWeekdays() } )
				for( String day : list )
					if( !day.isEmpty() && lower.startsWith( day.toLowerCase( locale ) ) && !lower.equals( day.toLowerCase( locale ) )
							&& !Character.isLetter( lower.charAt( day.toLowerCase( locale ).length() ) ) ) return inText.substring( 0, day.length() );
		return null;
	}

	private static LocalTime time( final Matcher inMatch )
	{
		try
		{
			boolean hoursOnly = inMatch.group( 6 ) != null;
			int h = Integer.parseInt( hoursOnly ? inMatch.group( 6 ) : inMatch.group( 1 ) );
			int m = hoursOnly ? 0 : Integer.parseInt( inMatch.group( 2 ) );
			int s = !hoursOnly && inMatch.group( 3 ) != null ? Integer.parseInt( inMatch.group( 3 ) ) : 0;
			int nanos = !hoursOnly && inMatch.group( 4 ) != null ? (int) Math.round( Double.parseDouble( "0." + inMatch.group( 4 ) ) * 1e9 ) : 0; //$NON-NLS-1$
			String ampm = hoursOnly ? inMatch.group( 7 ) : inMatch.group( 5 );
			if( ampm != null )
			{
				if( h < 1 || h > 12 ) return null;
				h = h % 12 + ( Character.toLowerCase( ampm.charAt( 0 ) ) == 'p' ? 12 : 0 );
			}
			return LocalTime.of( h, m, s, Math.min( nanos, 999999999 ) );
		}
		catch( DateTimeException e )
		{
			return null;
		}
	}

	/**
	 * @return The date of the text, or null; inCode[0] gets the format code that shows the date
	 *         as it was typed
	 */
	private LocalDate date( final String inText, final String[] inCode )
	{
		try
		{
			Matcher m = cNumericDate.matcher( inText );
			if( m.matches() )
			{
				String a = m.group( 1 ), b = m.group( 3 ), c = m.group( 4 );
				inCode[0] = NumberFormatManager.getInstance().getDefaultDateFormat( locale ).getFormatString();
				if( a.length() > 2 ) return c == null ? null : LocalDate.of( Integer.parseInt( a ), Integer.parseInt( b ), Integer.parseInt( c ) );
				if( c == null )
				{
					// two fields split by the locale's decimal separator are a decimal number
					if( m.group( 2 ).charAt( 0 ) == DecimalFormatSymbols.getInstance( locale ).getDecimalSeparator() ) return null;
					// two fields: day and month in the locale's order, in the current year
					inCode[0] = order.indexOf( 'd' ) < order.indexOf( 'm' ) ? "d-mmm" : "mmm-d"; //$NON-NLS-1$ //$NON-NLS-2$
					int day = Integer.parseInt( order.indexOf( 'd' ) < order.indexOf( 'm' ) ? a : b );
					int month = Integer.parseInt( order.indexOf( 'd' ) < order.indexOf( 'm' ) ? b : a );
					return LocalDate.of( LocalDate.now().getYear(), month, day );
				}
				int[] v = { Integer.parseInt( a ), Integer.parseInt( b ), Integer.parseInt( c ) };
				int year = v[order.indexOf( 'y' )], month = v[order.indexOf( 'm' )], day = v[order.indexOf( 'd' )];
				String yearText = new String[] { a, b, c }[order.indexOf( 'y' )];
				return LocalDate.of( year( year, yearText ), month, day );
			}
			m = cNamedDate.matcher( inText );
			if( m.matches() )
			{
				int month = month( m.group( 2 ) );
				if( month < 0 ) return null;
				String before = m.group( 1 ), after = m.group( 3 ), last = m.group( 4 );
				if( before != null && after != null && last == null )
				{
					inCode[0] = "d-mmm-yy"; //$NON-NLS-1$
					return LocalDate.of( year( Integer.parseInt( after ), after ), month, Integer.parseInt( before ) );
				}
				if( before == null && after != null && last != null )
				{
					inCode[0] = "mmmm d, yyyy"; //$NON-NLS-1$
					return LocalDate.of( year( Integer.parseInt( last ), last ), month, Integer.parseInt( after ) );
				}
				if( before != null && after == null )
				{
					inCode[0] = "d-mmm"; //$NON-NLS-1$
					return LocalDate.of( LocalDate.now().getYear(), month, Integer.parseInt( before ) );
				}
				if( before == null && after != null )
				{
					// "Mar 5" is a day of March; "Mar 2014", or a number past the month's days, a year
					int n = Integer.parseInt( after );
					if( after.length() <= 2 && n >= 1 && n <= LocalDate.of( LocalDate.now().getYear(), month, 1 ).lengthOfMonth() )
					{
						inCode[0] = "d-mmm"; //$NON-NLS-1$
						return LocalDate.of( LocalDate.now().getYear(), month, n );
					}
					inCode[0] = "mmm-yy"; //$NON-NLS-1$
					return LocalDate.of( year( n, after ), month, 1 );
				}
			}
		}
		catch( DateTimeException | NumberFormatException e )
		{
			return null;
		}
		return null;
	}

	/**
	 * @return The year a typed year stands for: two digits make 1930 to 2029
	 */
	private static int year( final int inYear, final String inTyped )
	{
		if( inTyped.length() > 2 ) return inYear;
		return inYear < 30 ? 2000 + inYear : 1900 + inYear;
	}

	/**
	 * @return The month (1 - 12) the name or abbreviation names, in the locale or in English; -1
	 *         for none
	 */
	private int month( final String inName )
	{
		String name = inName.toLowerCase( locale );
		for( DateFormatSymbols symbols : new DateFormatSymbols[] { names, DateFormatSymbols.getInstance( Locale.ENGLISH ) } )
			for( String[] list : new String[][] { symbols.getMonths(), symbols.getShortMonths() } )
				for( int i = 0; i < 12; i++ )
				{
					String candidate = list[i].toLowerCase( locale ).replace( ".", "" ); //$NON-NLS-1$ //$NON-NLS-2$
					if( !candidate.isEmpty() && ( candidate.equals( name ) || name.length() >= 3 && candidate.startsWith( name ) ) ) return i + 1;
				}
		return -1;
	}
}
