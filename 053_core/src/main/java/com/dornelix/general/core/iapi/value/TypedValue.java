/*
 * Base class whose accessors give neutral answers, 0 or null, which each subclass overrides only
 * for its own kind. Each subclass supplies getType and getStringRepresentation, and toString
 * returns the string representation. So a string value reports 0 as its number, and a number value
 * reports null as its string; callers should check getType first. A date value answers both as a
 * date and as the number its XDateTime reports.
 */
package com.dornelix.general.core.iapi.value;

import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.api.value.XTypedValue;

/**
 * The plain typed values: one subclass per kind.
 */
public abstract class TypedValue implements XTypedValue
{
	public double getNumberValue()
	{
		return 0;
	}

	public String getStringValue()
	{
		return null;
	}

	public String getErrorValue()
	{
		return null;
	}

	public XDateTime getDateValue()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return getStringRepresentation();
	}

	public static class EmptyValue extends TypedValue
	{
		public Type getType()
		{
			return Type.Empty;
		}

		public String getStringRepresentation()
		{
			return "";
		}
	}

	public static class ErrorValue extends TypedValue
	{
		private final String error;

		public ErrorValue( final String error )
		{
			this.error = error;
		}

		public Type getType()
		{
			return Type.Error;
		}

		@Override
		public String getErrorValue()
		{
			return error;
		}

		public String getStringRepresentation()
		{
			return error;
		}
	}

	public static class StringValue extends TypedValue
	{
		private final String value;

		public StringValue( final String value )
		{
			this.value = value;
		}

		public Type getType()
		{
			return Type.String;
		}

		@Override
		public String getStringValue()
		{
			return value;
		}

		public String getStringRepresentation()
		{
			return value;
		}
	}

	public static class NumberValue extends TypedValue
	{
		private final double value;

		public NumberValue( final double value )
		{
			this.value = value;
		}

		public Type getType()
		{
			return Type.Number;
		}

		@Override
		public double getNumberValue()
		{
			return value;
		}

		/**
		 * Whole numbers without a decimal point.
		 */
		public String getStringRepresentation()
		{
			// For example, 3.0 gives "3" and 2.5 gives "2.5". NaN fails the rint test, and
			// infinities or magnitudes of 1e15 or more also keep Double.toString, so 1e20 gives
			// "1.0E20". This also keeps the long cast within range.
			return value == Math.rint( value ) && !Double.isInfinite( value ) && Math.abs( value ) < 1e15 ? Long.toString( (long) value ) : Double.toString( value );
		}
	}

	public static class DateValue extends TypedValue
	{
		private final XDateTime value;

		public DateValue( final XDateTime value )
		{
			this.value = value;
		}

		public Type getType()
		{
			return Type.Date;
		}

		@Override
		public double getNumberValue()
		{
			// The number of a date is whatever its XDateTime reports, so dates can take part where
			// a number is asked for.
			return value.getNumberValue();
		}

		@Override
		public XDateTime getDateValue()
		{
			return value;
		}

		public String getStringRepresentation()
		{
			return value.toString();
		}
	}
}
