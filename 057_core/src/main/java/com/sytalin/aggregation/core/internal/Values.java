package com.sytalin.aggregation.core.internal;

import com.dornelix.general.data.core.api.DataType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The values aggregation works with: Integer, Double, String, Boolean and plain java.util.Date,
 * compared as numbers, instants or text.
 */
public final class Values
{
	private Values()
	{
	}

	/**
	 * A value read from a source, in the form of its field's type: numbers as Integer or Double,
	 * dates as java.util.Date, anything else of a text field as its text.
	 */
	public static Object normalize( final Object value, final DataType type )
	{
		if( value == null )
			return null;
		if( value instanceof Date )
			return new Date( ( (Date) value ).getTime() );
		if( value instanceof Number )
		{
			if( type == DataType.Integer && !( value instanceof Double || value instanceof Float || value instanceof BigDecimal && ( (BigDecimal) value ).scale() > 0 ) )
				return ( (Number) value ).intValue();
			if( value instanceof Integer && type != DataType.Double )
				return value;
			return ( (Number) value ).doubleValue();
		}
		if( value instanceof Boolean || value instanceof String )
			return value;
		return value.toString();
	}

	/**
	 * Orders values: numbers by size, dates in time, the rest by their text; null comes first.
	 */
	public static int compare( final Object a, final Object b )
	{
		if( a == null || b == null )
			return a == null ? ( b == null ? 0 : -1 ) : 1;
		if( a instanceof Number && b instanceof Number )
			return Double.compare( ( (Number) a ).doubleValue(), ( (Number) b ).doubleValue() );
		if( a instanceof Date && b instanceof Date )
			return Long.compare( ( (Date) a ).getTime(), ( (Date) b ).getTime() );
		if( a instanceof Boolean && b instanceof Boolean )
			return ( (Boolean) a ).compareTo( (Boolean) b );
		return toText( a ).compareTo( toText( b ) );
	}

	/**
	 * A value as text: whole numbers without a fraction (30.0 gives "30"), dates as yyyy-MM-dd with
	 * the time after them when there is one.
	 */
	public static String toText( final Object value )
	{
		if( value instanceof Double && !( (Double) value ).isInfinite() && Math.rint( (Double) value ) == (Double) value && Math.abs( (Double) value ) < 1e15 )
			return String.valueOf( ( (Double) value ).longValue() );
		if( value instanceof Date )
		{
			final Date date = (Date) value;
			return new SimpleDateFormat( truncateToDay( date ).equals( date ) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss" ).format( date );
		}
		return String.valueOf( value );
	}

	/**
	 * @return the start of the date's day
	 */
	public static Date truncateToDay( final Date date )
	{
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime( date );
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );
		return calendar.getTime();
	}
}
