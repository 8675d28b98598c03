package com.dornelix.general.core.iapi.math;

import com.dornelix.general.core.api.numberformat.TimeZoneProvider;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;

/**
 * Serial dates as spreadsheets keep them: the whole part counts days from 30 December 1899 (so 1
 * January 1900 is 2, and 1 January 1970 is 25569; the calendar is Gregorian throughout), the
 * fraction is the time of day. Serial dates are local: conversions to and from milliseconds use
 * the current time zone.
 */
public class SubxDateTime
{
	/** The serial date of 1 January 1970 */
	private static final long cEpochOffset = 25569;

	private static final long cMillisPerDay = 86400000L;

	/** The smallest serial date that date functions accept */
	public static final double cMinimumValidDateValue = 1;

	private static ZoneId zone()
	{
		return TimeZoneProvider.getCurrentTimeZone().toZoneId();
	}

	/**
	 * @return The serial date of the moment, in the current time zone
	 */
	public static double convertMillisToSytalinDate( final long inMillis )
	{
		LocalDateTime t = LocalDateTime.ofInstant( Instant.ofEpochMilli( inMillis ), zone() );
		return getDate( t.toLocalDate() ) + ( t.toLocalTime().toNanoOfDay() / 1e6 ) / cMillisPerDay;
	}

	/**
	 * @return The moment of the serial date, in the current time zone, to the millisecond
	 */
	public static long convertSytalinDateToMillis( final double inDate )
	{
		double day = Math.floor( inDate );
		long millisOfDay = Math.round( ( inDate - day ) * cMillisPerDay );
		LocalDateTime t = getLocalDate( day ).atStartOfDay().plusNanos( millisOfDay * 1000000L );
		return t.atZone( zone() ).toInstant().toEpochMilli();
	}

	/**
	 * @param inMonth 1 to 12; months and days past their range carry over, as DATE does: month 13
	 *            is January of the next year, day 0 the last day of the month before
	 */
	public static double getDate( final int inYear, final int inMonth, final int inDay )
	{
		return getDate( LocalDate.of( inYear, 1, 1 ).plusMonths( inMonth - 1L ).plusDays( inDay - 1L ) );
	}

	public static double getDate( final LocalDate inDate )
	{
		return inDate.toEpochDay() + cEpochOffset;
	}

	/**
	 * @return The day of the serial date (its time ignored)
	 */
	public static LocalDate getLocalDate( final double inDate )
	{
		return LocalDate.ofEpochDay( (long) Math.floor( inDate ) - cEpochOffset );
	}

	/**
	 * @return The fraction of a day the time of day is
	 */
	public static double getTime( final int inHour, final int inMinute, final int inSecond )
	{
		return ( inHour * 3600.0 + inMinute * 60.0 + inSecond ) / 86400.0;
	}

	public static int getYear( final double inDate )
	{
		return getLocalDate( inDate ).getYear();
	}

	/**
	 * @return 1 to 12
	 */
	public static int getMonth( final double inDate )
	{
		return getLocalDate( inDate ).getMonthValue();
	}

	public static int getDay( final double inDate )
	{
		return getLocalDate( inDate ).getDayOfMonth();
	}

	/**
	 * @return 1 for Sunday to 7 for Saturday
	 */
	public static int getDayOfWeek( final double inDate )
	{
		return getLocalDate( inDate ).getDayOfWeek().getValue() % 7 + 1;
	}

	public static int getDayOfYear( final double inDate )
	{
		return getLocalDate( inDate ).getDayOfYear();
	}

	/**
	 * @return The whole seconds into the day of the serial date, rounded to the nearest second
	 */
	private static long secondOfDay( final double inDate )
	{
		return Math.round( ( inDate - Math.floor( inDate ) ) * 86400 ) % 86400;
	}

	public static int getHour( final double inDate )
	{
		return (int) ( secondOfDay( inDate ) / 3600 );
	}

	public static int getMinute( final double inDate )
	{
		return (int) ( secondOfDay( inDate ) / 60 % 60 );
	}

	public static int getSecond( final double inDate )
	{
		return (int) ( secondOfDay( inDate ) % 60 );
	}

	/**
	 * Sets the calendar to the last millisecond of its day.
	 */
	public static void setEndOfDay( final Calendar inCalendar )
	{
		inCalendar.set( Calendar.HOUR_OF_DAY, 23 );
		inCalendar.set( Calendar.MINUTE, 59 );
		inCalendar.set( Calendar.SECOND, 59 );
		inCalendar.set( Calendar.MILLISECOND, 999 );
	}
}
