package com.dornelix.general.core.iapi.value;

import com.dornelix.general.core.api.numberformat.TimeZoneProvider;
import com.dornelix.general.core.api.value.XDateTime;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A date (kept as its epoch day), a time of day (milliseconds since midnight) or an instant
 * (milliseconds since 1970 UTC), with its time zone. As a number it is the spreadsheet serial:
 * days since 30 December 1899, the time as the fraction of a day.
 */
public class DateTime implements XDateTime
{
	/**
	 * Flags: a date alone, a time of day alone; neither is an instant.
	 */
	public static final int cDateOnly = 1;
	public static final int cTimeOnly = 2;

	private static final long cMillisPerDay = 86400000L;
	/**
	 * The serial number of 1 January 1970.
	 */
	private static final long cEpochSerial = 25569;
	private static final LocalDate cSerialZero = LocalDate.of( 1899, 12, 30 );

	private final int flags;
	private final long value;
	private final TimeZone timeZone;

	public DateTime( final LocalDate date, final TimeZone timeZone )
	{
		this( cDateOnly, date.toEpochDay(), timeZone );
	}

	public DateTime( final LocalTime time, final TimeZone timeZone )
	{
		this( cTimeOnly, time.toNanoOfDay() / 1000000L, timeZone );
	}

	public DateTime( final LocalDateTime dateTime, final TimeZone timeZone )
	{
		this( 0, dateTime.atZone( zone( timeZone ).toZoneId() ).toInstant().toEpochMilli(), timeZone );
	}

	public DateTime( final long millis, final TimeZone timeZone )
	{
		this( 0, millis, timeZone );
	}

	private DateTime( final int flags, final long value, final TimeZone timeZone )
	{
		this.flags = flags;
		this.value = value;
		this.timeZone = zone( timeZone );
	}

	private static TimeZone zone( final TimeZone timeZone )
	{
		return timeZone != null ? timeZone : TimeZone.getDefault();
	}

	/**
	 * The value of a serial number in the current time zone: a whole number is a date, a number
	 * below 1 a time of day, anything else a date and time.
	 */
	public static DateTime createDateTimeFrom( final double serial )
	{
		final TimeZone zone = TimeZoneProvider.getCurrentTimeZone();
		final long days = (long) Math.floor( serial );
		final long millis = Math.round( ( serial - days ) * cMillisPerDay );
		if( millis == 0 )
			return new DateTime( cSerialZero.plusDays( days ), zone );
		if( days == 0 )
			return new DateTime( LocalTime.ofNanoOfDay( millis % cMillisPerDay * 1000000L ), zone );
		return new DateTime( cSerialZero.plusDays( days ).atStartOfDay().plusNanos( millis * 1000000L ), zone );
	}

	public int getFlags()
	{
		return flags;
	}

	/**
	 * The epoch day of a date, the milliseconds of a time of day or of an instant.
	 */
	public long getValue()
	{
		return value;
	}

	public boolean isDateOnly()
	{
		return flags == cDateOnly;
	}

	public boolean isTimeOnly()
	{
		return flags == cTimeOnly;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public LocalDate getLocalDate()
	{
		if( isTimeOnly() )
			return null;
		return isDateOnly() ? LocalDate.ofEpochDay( value ) : getDateTime( null ).toLocalDate();
	}

	public LocalTime getLocalTime()
	{
		if( isDateOnly() )
			return null;
		return isTimeOnly() ? LocalTime.ofNanoOfDay( value * 1000000L ) : getDateTime( null ).toLocalTime();
	}

	public LocalDateTime getDateTime( final TimeZone zone )
	{
		if( isDateOnly() )
			return LocalDate.ofEpochDay( value ).atStartOfDay();
		if( isTimeOnly() )
			return cSerialZero.atTime( LocalTime.ofNanoOfDay( value * 1000000L ) );
		return LocalDateTime.ofInstant( Instant.ofEpochMilli( value ), ( zone != null ? zone : timeZone ).toZoneId() );
	}

	public Calendar getDate( final TimeZone zone )
	{
		final TimeZone in = zone != null ? zone : timeZone;
		final Calendar calendar = Calendar.getInstance( in );
		if( !isDateOnly() && !isTimeOnly() )
			calendar.setTimeInMillis( value );
		else
			calendar.setTimeInMillis( getDateTime( in ).atZone( in.toZoneId() ).toInstant().toEpochMilli() );
		return calendar;
	}

	/**
	 * The serial number; an instant counts in its own time zone.
	 */
	public double getNumberValue()
	{
		if( isDateOnly() )
			return value + cEpochSerial;
		if( isTimeOnly() )
			return (double) value / cMillisPerDay;
		final LocalDateTime local = getDateTime( null );
		return local.toLocalDate().toEpochDay() + cEpochSerial + (double) ( local.toLocalTime().toNanoOfDay() / 1000000L ) / cMillisPerDay;
	}

	@Override
	public boolean equals( final Object other )
	{
		return other instanceof DateTime && ( (DateTime) other ).flags == flags && ( (DateTime) other ).value == value;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( flags, value );
	}

	@Override
	public String toString()
	{
		if( isDateOnly() )
			return getLocalDate().toString();
		if( isTimeOnly() )
			return getLocalTime().toString();
		return getDateTime( null ).toString();
	}
}
