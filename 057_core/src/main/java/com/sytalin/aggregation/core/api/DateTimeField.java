package com.sytalin.aggregation.core.api;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A part of a date that dates can be grouped by, with the way an item name shows it.
 */
public enum DateTimeField
{
	Year( Calendar.YEAR ),
	ShortYear( Calendar.YEAR ),
	Month( Calendar.MONTH ),
	Month2d( Calendar.MONTH ),
	MonthName( Calendar.MONTH ),
	MonthShortName( Calendar.MONTH ),
	Week( Calendar.WEEK_OF_YEAR ),
	Day( Calendar.DAY_OF_MONTH ),
	Day2d( Calendar.DAY_OF_MONTH ),
	DayOfYear( Calendar.DAY_OF_YEAR ),
	DayOfWeek( Calendar.DAY_OF_WEEK ),
	DayOfWeekName( Calendar.DAY_OF_WEEK ),
	DayOfWeekShortName( Calendar.DAY_OF_WEEK ),
	Hour( Calendar.HOUR_OF_DAY ),
	Hour2d( Calendar.HOUR_OF_DAY ),
	Minute( Calendar.MINUTE ),
	Second( Calendar.SECOND ),
	Millisecond( Calendar.MILLISECOND ),
	Microsecond( Calendar.MILLISECOND );

	private final int calendarField;

	private DateTimeField( final int calendarField )
	{
		this.calendarField = calendarField;
	}

	/**
	 * @return whether the part is of the time of day, which plain dates lack
	 */
	public boolean isTime()
	{
		return ordinal() >= Hour.ordinal();
	}

	/**
	 * @return the value of this part in the calendar's date: the month from 1, the weekday from 1
	 *         for Sunday, the microseconds counted in whole milliseconds
	 */
	public int get( final Calendar calendar )
	{
		final int value = calendar.get( calendarField );
		return this == Microsecond ? value * 1000 : calendarField == Calendar.MONTH ? value + 1 : value;
	}

	/**
	 * The part as an item name shows it: for 2008-11-08 Year gives "2008", Month2d "11", MonthName
	 * "November", Day "8", Day2d "08".
	 *
	 * @param value the value of the part, as get gives it
	 */
	public String format( final int value, final DateFormatSymbols symbols )
	{
		switch( this )
		{
			case ShortYear:
				return String.format( "%02d", value % 100 );
			case MonthName:
				return symbols.getMonths()[ value - 1 ];
			case MonthShortName:
				return symbols.getShortMonths()[ value - 1 ];
			case DayOfWeekName:
				return symbols.getWeekdays()[ value ];
			case DayOfWeekShortName:
				return symbols.getShortWeekdays()[ value ];
			case Month2d:
			case Day2d:
			case Hour2d:
			case Minute:
			case Second:
				return String.format( "%02d", value );
			case Millisecond:
				return String.format( "%03d", value );
			case Microsecond:
				return String.format( "%06d", value );
			default:
				return String.valueOf( value );
		}
	}

	@Override
	public String toString()
	{
		return Messages.getString( "DateTimeField_" + name() );
	}
}
