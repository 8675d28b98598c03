package com.dornelix.general.core.api.value;

import com.dornelix.general.core.iapi.value.DateTime;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * A date, a time of day, or both (an instant), with the time zone it was given in.
 */
public interface XDateTime
{
	/**
	 * Orders by serial number, so a time of day comes before any date; nulls first.
	 */
	Comparator<XDateTime> COMPARATOR = Comparator.nullsFirst( Comparator.comparingDouble( XDateTime::getNumberValue ) );

	static XDateTime createDate( final LocalDate date, final TimeZone timeZone )
	{
		return new DateTime( date, timeZone );
	}

	static XDateTime createTime( final LocalTime time, final TimeZone timeZone )
	{
		return new DateTime( time, timeZone );
	}

	static XDateTime create( final LocalDateTime dateTime, final TimeZone timeZone )
	{
		return new DateTime( dateTime, timeZone );
	}

	/**
	 * The instant millis (since 1970 UTC).
	 */
	static XDateTime create( final long millis, final TimeZone timeZone )
	{
		return new DateTime( millis, timeZone );
	}

	boolean isDateOnly();

	boolean isTimeOnly();

	TimeZone getTimeZone();

	/**
	 * The date; for an instant its date in the time zone; null for a time of day.
	 */
	LocalDate getLocalDate();

	/**
	 * The time of day; for an instant its time in the time zone; null for a date.
	 */
	LocalTime getLocalTime();

	/**
	 * The date and time in zone (the value's own zone when null); a date is at midnight, a time
	 * of day on 30 December 1899.
	 */
	LocalDateTime getDateTime( TimeZone zone );

	/**
	 * A calendar in zone at the moment of getDateTime(zone) in zone.
	 */
	Calendar getDate( TimeZone zone );

	/**
	 * The spreadsheet serial number: days since 30 December 1899, the time of day as the fraction
	 * of a day; an instant counts in its own time zone.
	 */
	double getNumberValue();
}
