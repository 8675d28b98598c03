package com.dornelix.general.core.iapi.util;

/**
 * Null-safe comparisons, unchecked casts, and conversions of loosely typed values (as read from
 * settings maps) to numbers and booleans.
 */
public final class ObjectUtilities
{
	private ObjectUtilities()
	{
	}

	public static boolean equals( final Object a, final Object b )
	{
		return a == b || ( a != null && a.equals( b ) );
	}

	/**
	 * 0 for null.
	 */
	public static int hashCode( final Object object )
	{
		return object == null ? 0 : object.hashCode();
	}

	/**
	 * Orders null first.
	 */
	public static <T extends Comparable<? super T>> int compare( final T a, final T b )
	{
		if( a == null || b == null )
			return a == b ? 0 : a == null ? -1 : 1;
		return a.compareTo( b );
	}

	@SuppressWarnings( "unchecked" )
	public static <T> T cast( final Object object )
	{
		return (T) object;
	}

	@SuppressWarnings( "unchecked" )
	public static <T> Class<T> castClass( final Class<?> clazz )
	{
		return (Class<T>) clazz;
	}

	/**
	 * The wrapper class of a primitive class (Integer for int); any other class itself.
	 */
	public static Class<?> getWrapperClass( final Class<?> clazz )
	{
		if( clazz == null || !clazz.isPrimitive() )
			return clazz;
		if( clazz == int.class )
			return Integer.class;
		if( clazz == double.class )
			return Double.class;
		if( clazz == boolean.class )
			return Boolean.class;
		if( clazz == long.class )
			return Long.class;
		if( clazz == float.class )
			return Float.class;
		if( clazz == char.class )
			return Character.class;
		if( clazz == short.class )
			return Short.class;
		if( clazz == byte.class )
			return Byte.class;
		return Void.class;
	}

	/**
	 * The simple class name and identity hash, e.g. "ModelFrame@1b6d3586", for log messages.
	 */
	public static String shortName( final Object object )
	{
		if( object == null )
			return "null";
		final String name = object.getClass().getName();
		return name.substring( name.lastIndexOf( '.' ) + 1 ) + '@' + Integer.toHexString( System.identityHashCode( object ) );
	}

	/**
	 * "true", "yes", "on" and "1" (any case, around spaces) are true; anything else false.
	 */
	public static boolean convertStringToBoolean( final String string )
	{
		if( string == null )
			return false;
		final String s = string.trim().toLowerCase();
		return s.equals( "true" ) || s.equals( "yes" ) || s.equals( "on" ) || s.equals( "1" );
	}

	/**
	 * A Boolean as it is, a String read by {@link #convertStringToBoolean(String)}, a Number true
	 * when not zero; null and anything else give the default.
	 */
	public static Boolean getBooleanValue( final Object value, final Boolean defaultValue )
	{
		if( value instanceof Boolean )
			return (Boolean) value;
		if( value instanceof String )
			return convertStringToBoolean( (String) value );
		if( value instanceof Number )
			return ( (Number) value ).doubleValue() != 0;
		return defaultValue;
	}

	public static boolean getBooleanValue( final Object value, final boolean defaultValue )
	{
		return getBooleanValue( value, Boolean.valueOf( defaultValue ) ).booleanValue();
	}

	/**
	 * False when the value is not a boolean.
	 */
	public static boolean getBooleanValue( final Object value )
	{
		return getBooleanValue( value, false );
	}

	/**
	 * A Number's value, or a String parsed (around spaces); null when the value is neither.
	 */
	public static Integer getIntegerValue( final Object value )
	{
		final Number number = getNumber( value );
		return number == null ? null : Integer.valueOf( number.intValue() );
	}

	public static Integer getIntegerValue( final Object value, final Integer defaultValue )
	{
		final Integer result = getIntegerValue( value );
		return result == null ? defaultValue : result;
	}

	public static int getIntegerValue( final Object value, final int defaultValue )
	{
		return getIntegerValue( value, Integer.valueOf( defaultValue ) ).intValue();
	}

	public static Long getLongValue( final Object value )
	{
		final Number number = getNumber( value );
		return number == null ? null : Long.valueOf( number.longValue() );
	}

	public static Float getFloatValue( final Object value )
	{
		final Number number = getNumber( value );
		return number == null ? null : Float.valueOf( number.floatValue() );
	}

	public static Double getDoubleValue( final Object value )
	{
		final Number number = getNumber( value );
		return number == null ? null : Double.valueOf( number.doubleValue() );
	}

	/**
	 * The value's text, or null for null.
	 */
	public static String getStringValue( final Object value )
	{
		return value == null ? null : value.toString();
	}

	private static Number getNumber( final Object value )
	{
		if( value instanceof Number )
			return (Number) value;
		if( value instanceof String )
		{
			final String s = ( (String) value ).trim();
			try
			{
				return s.indexOf( '.' ) < 0 && s.indexOf( 'e' ) < 0 && s.indexOf( 'E' ) < 0 ? (Number) Long.valueOf( s ) : (Number) Double.valueOf( s );
			}
			catch( final NumberFormatException e )
			{
				return null;
			}
		}
		return null;
	}
}
