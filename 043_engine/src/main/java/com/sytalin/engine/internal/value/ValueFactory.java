/*
 * Builds the engine's five kinds of values: empty, string, number, date and error. Each is a
 * nested FlaggedValue subclass that holds optional properties and a flags int packed by
 * EngineUtilities.getFlags. Text reaches a value through createByParsing, which tries InputParser
 * and falls back to a string. Plain Java objects go in through asValue and come back out through
 * getValue. The copy overloads of createValue route a QValue back into the typed factory methods.
 * The shared true, false and empty instances live in Shared so that they exist before
 * QValueFactory reads them, and a single factory is handed out by instance().
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.iapi.EngineUtilities;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.engine.internal.general.Messages;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.TimeZoneProvider;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;

public class ValueFactory implements QInternalValueFactory
{
	static
	{
		// QValueFactory's constants are read from Shared while QValueFactory initializes, so it
		// goes first: started from here, Shared would come first and hand it nulls.
		@SuppressWarnings( "unused" )
		final QValue first = QValueFactory.cEmptyValue;
	}

	/**
	 * These are the same objects as Shared's constants, so a reference comparison against either
	 * name gives the same answer.
	 */
	public final static Value cTrue = Shared.cTrue;
	public final static Value cFalse = Shared.cFalse;
	public final static Value cEmpty = Shared.cEmpty;
	/**
	 * Zero and false are one shared number value 0, and cEmptyValue is another name for cEmpty.
	 */
	public final static Value cZero = cFalse;
	public final static Value cEmptyValue = cEmpty;

	/**
	 * The shared values are made in a class of their own, since QValueFactory's constants read them
	 * while this class may still be initializing (QValue, which every value implements, starts
	 * QValueFactory).
	 */
	public static final class Shared
	{
		/**
		 * The booleans are plain numbers 1 and 0 with no properties and flags 0, so true and false
		 * behave as numbers everywhere.
		 */
		public final static Value cTrue = (Value)new NumberValue(1., null, 0);
		public final static Value cFalse = (Value)new NumberValue(0., null, 0);
		public final static Value cEmpty = (Value)new EmptyValue(null, 0);

		private Shared()
		{
		}
	}
	
	/**
	 * Created lazily on the first instance() call; the private constructor leaves instance() as
	 * the only way in.
	 */
	private static ValueFactory cInstance;
	public static ValueFactory instance()
	{
		if (cInstance == null) {
			cInstance = new ValueFactory();
		}
		return cInstance;
	}
	private ValueFactory()
	{
	}
	
	public Value createByParsing(String valueString, INumberFormat format)
	{
		return createByParsing(valueString, format, (InputParser.NumberFormatPair)null);
	}
	
	/**
	 * Checks run in this order: an empty string gives cEmpty; a leading quote without a closing
	 * one gives a string; otherwise InputParser decides. For example "'123" becomes the string
	 * "123", while "'abc'" ends in a quote and goes to the parser. An unparsable string is kept as
	 * text, and any exception also falls back to a string of the whole input.
	 */
	public Value createByParsing(String valueString, INumberFormat format, InputParser.NumberFormatPair toReturn)
	{
		Value	value = null;
		try {
			if (valueString.length() == 0) {
				value = cEmpty;
			} else {
				int len = valueString.length();
				// A leading quote without a closing one forces a string value
				if (len > 0 && valueString.charAt(0) == '\'' && valueString.charAt(len - 1) != '\'')
				{
					value = createStringValue(valueString.substring(1));
				}
				else {
					InputParser parser = InputParser.instance();
					InputParser.NumberFormatPair numberFormatPair = parser.parse(valueString, format == null ? null : format.getInputNumberFormat());
					if (numberFormatPair == null) {
						value = createStringValue(valueString);
					} else {
						XTypedValue val = numberFormatPair.getValue();
						// A parsed date becomes a DateValue only when
						// DateTimeConfiguration.useDateObject() is on; otherwise the number from
						// the parsed result is stored.
						if (val.getType() == XTypedValue.Type.Date && DateTimeConfiguration.useDateObject()) {
							value = createDateValue(val.getDateValue());
						} else {
							value = createNumberValue(val.getNumberValue());
						}
					}
					// toReturn is filled only when the parser produced a result, so a caller that
					// gets a string value back finds its pair untouched.
					if (toReturn != null && numberFormatPair != null)
					{
						toReturn.fillFrom(numberFormatPair);
					}
				}
			} 
		} catch (Exception e) {
			// A null valueString lands here through the NullPointerException from length(), and
			// createStringValue(null) then returns cEmpty.
			value = createStringValue(valueString);
		} 
		return value;
	}
	
	/**
	 * With both flags false the shared empty value is returned, so callers must not expect a fresh
	 * object.
	 */
	public Value createEmptyValue(boolean flag1, boolean flag2)
	{
		if (!flag1 && !flag2) {
			return Shared.cEmpty;				// Avoid allocating anything
		}
		return (Value)new EmptyValue(null, EngineUtilities.getFlags(flag1, flag2));
	}
	
	/**
	 * A new EmptyValue is built only when there are real properties or a flag is set; the shared
	 * cEmpty otherwise carries IHasProperties.cNoProperties.
	 */
	public Value createEmptyValue(IHasProperties properties, boolean flag1, boolean flag2)
	{
		if (((properties != null && properties.hasProperties()) || flag1 || flag2)) {
			return (Value)new EmptyValue(properties, EngineUtilities.getFlags(flag1, flag2));
		} else {
			return cEmpty;
		}
	}
	
	public Value createErrorValue(String value)
	{
		return (Value)new ErrorValue(value, null, 0);
	}
	
	public Value createErrorValue(String value, boolean flag1, boolean flag2)
	{
		return (Value)new ErrorValue(value, null, EngineUtilities.getFlags(flag1, flag2));
	}
	
	public Value createErrorValue(String value, IHasProperties properties, boolean flag1, boolean flag2)
	{
		return (Value)new ErrorValue(value, properties, EngineUtilities.getFlags(flag1, flag2));
	}
	
	/**
	 * Goes through the four-argument overload, so NaN and infinities become "#NUM!" here as well.
	 */
	public Value createValue(double value)
	{
		return createNumberValue(value, null, false, false);
	}

	/**
	 * NaN or either infinity gives an error value "#NUM!" instead of a number; for example 1.0/0
	 * yields that error.
	 */
	public Value createNumberValue(double value)
	{
		if (ValueFactory.isNotANumber(value)) {
			return createErrorValue("#NUM!",null, false, false);
		}else {
			return (Value)new NumberValue(value, null, 0);
		}
	}
	public Value createNumberValue(double value, boolean flag1, boolean flag2)
	{
		if (ValueFactory.isNotANumber(value)) {
			return createErrorValue("#NUM!",null, flag1, flag2);
		}else {
			return (Value)new NumberValue(value, null, EngineUtilities.getFlags(flag1, flag2));
		}
	}
	
	public Value createNumberValue(double value, IHasProperties properties, boolean flag1, boolean flag2)
	{
		if (ValueFactory.isNotANumber(value)) {
			return createErrorValue("#NUM!",properties, flag1, flag2);
		}else {
			return (Value)new NumberValue(value, properties, EngineUtilities.getFlags(flag1, flag2));
		}
	}

	/**
	 * DateValue casts the XDateTime to DateTime, so the date passed to any of these overloads must
	 * be a DateTime instance or a ClassCastException follows.
	 */
	public Value createDateValue(XDateTime date)
	{
		return (Value)new DateValue(date, null, 0);
	}
	
	public Value createDateValue(XDateTime date, boolean flag1, boolean flag2)
	{
		return (Value)new DateValue(date, null, EngineUtilities.getFlags(flag1, flag2));
	}
	
	public Value createDateValue(XDateTime date, IHasProperties properties, boolean flag1, boolean flag2)
	{
		return (Value)new DateValue(date, properties, EngineUtilities.getFlags(flag1, flag2));
	}

	public Value createValue(String value)
	{
		return createStringValue(value);
	}

	/**
	 * A null or zero-length string gives cEmpty, so these methods never build a StringValue around
	 * an empty string.
	 */
	public Value createStringValue(String value)
	{
		if ((value == null) || (value.length() == 0)) {
			return cEmpty;
		}
		return (Value)new StringValue(value, null, 0);
	}
	/**
	 * An empty string still keeps the requested flags, through createEmptyValue.
	 */
	public Value createStringValue(String value, boolean flag1, boolean flag2)
	{
		if ((value == null) || (value.length() == 0)) {
			return createEmptyValue(flag1, flag2);
		}
		return (Value)new StringValue(value, null, EngineUtilities.getFlags(flag1, flag2));
	}

	public Value createStringValue(String value, IHasProperties properties, boolean flag1, boolean flag2)
	{
		if ((value == null) || (value.length() == 0)) {
			return createEmptyValue(properties, flag1, flag2);
		}
		return (Value)new StringValue(value, properties, EngineUtilities.getFlags(flag1, flag2));
	}

	/**
	 * True for NaN, positive infinity and negative infinity.
	 */
	protected static boolean isNotANumber(double number)
	{
		return	Double.isNaN(number) || Double.isInfinite(number);
	}
	
	/**
	 * A null properties argument is replaced by cNoProperties, so getProperties() never returns
	 * null; isEmpty() is false unless EmptyValue overrides it.
	 */
	private static abstract class ConcreteValue extends Value
	{
		final IHasProperties properties;
		
		protected ConcreteValue(IHasProperties properties)
		{
			this.properties = (properties == null ? IHasProperties.cNoProperties : properties);
		}
		
		public IHasProperties getProperties()
		{
			return properties;
		}
		
		public boolean isEmpty()
		{
			return false;
		}
	}
	
	/**
	 * The two flags are kept packed in one int and are decoded only through EngineUtilities.
	 */
	protected static abstract class FlaggedValue extends ConcreteValue
	{
		int flags;
			
		protected FlaggedValue(IHasProperties properties, int flags)
		{
			super(properties);
			this.flags = flags;
		}
		
		public int getFlags()
		{
			return flags;
		}
		
		public boolean getFlag1()
		{
			return EngineUtilities.flag1(flags);
		}
		
		public boolean getFlag2()
		{
			return EngineUtilities.flag2(flags);
		}
	}

	/**
	 * Only the string getter returns content: the number view is 0, and the date and error views
	 * are null.
	 */
	protected static class StringValue extends FlaggedValue
	{
		String value;
		
		private StringValue(String value, IHasProperties properties, int flags)
		{
			super(properties, flags);
			this.value = value;
		}

		public String getErrorValue()
		{
			return null;
		}

		public Type getType()
		{
			return Type.String;
		}

		public double getNumberValue()
		{
			return 0;
		}

		public String getStringValue()
		{
			return value;
		}
		
		public DateTime getDateValue()
		{
			return null;
		}
	}

	/**
	 * Returns the double unchanged; isNumber() is overridden to true here.
	 */
	protected static class NumberValue extends FlaggedValue
	{
		double value;
		
		NumberValue(double value, IHasProperties properties, int flags)
		{
			super(properties, flags);
			this.value = value;
		}

		public String getErrorValue()
		{
			return null;
		}

		public Type getType()
		{
			return Type.Number;
		}

		public double getNumberValue()
		{
			return value;
		}

		public String getStringValue()
		{
			return null;
		}
		
		public DateTime getDateValue()
		{
			return null;
		}
		
		public boolean isNumber()
		{
			return true;
		}
	}
	
	/**
	 * getBooleanValue() is true for every date, and the numeric view is taken from the wrapped
	 * DateTime.
	 */
	protected static class DateValue extends FlaggedValue
	{
		DateTime value;		

		DateValue(XDateTime value, IHasProperties properties, int flags)
		{
			super(properties, flags);
			this.value = (DateTime)value;
		}

		public String getErrorValue()
		{
			return null;
		}
		
		public boolean getBooleanValue()
		{
			return true;
		}
			
		public Type getType()
		{
			return Type.Date;
		}

		public double getNumberValue()
		{
			return value.getNumberValue();
		}

		public String getStringValue()
		{
			return null;
		}
		
		public DateTime getDateValue()
		{
			return value;
		}
	}


	/**
	 * value holds the error text, such as "#NUM!" from the number factories; its number view is 0.
	 */
	protected static class ErrorValue extends FlaggedValue
	{
		String value;
		
		ErrorValue(String value, IHasProperties properties, int flags)
		{
			super(properties, flags);
			this.value = value;
		}

		public String getErrorValue()
		{
			return value;
		}

		public Type getType()
		{
			return Type.Error;
		}

		public double getNumberValue()
		{
			return 0;
		}

		public String getStringValue()
		{
			return null;
		}
		
		public DateTime getDateValue()
		{
			return null;
		}
	}
	
	/**
	 * The only subclass whose isEmpty() answers true.
	 */
	private static class EmptyValue extends FlaggedValue
	{
		public EmptyValue(IHasProperties properties, int flags)
		{
			super(properties, flags);
		}
		
		public String getErrorValue()
		{
			return null;
		}

		public Type getType()
		{
			return Type.Empty;
		}

		public double getNumberValue()
		{
			return 0;
		}

		public String getStringValue()
		{
			return null;
		}
		
		public DateTime getDateValue()
		{
			return null;
		}
		
		public boolean isEmpty()
		{
			return true;
		}
	}

	/**
	 * Tests run in the order empty, string, date, number, error, and the first match wins, so a
	 * value that reports both date and number is copied as a date. A value that matches none of
	 * these throws IllegalStateException.
	 */
	public Value createValue(QValue value, IHasProperties properties, boolean flag1, boolean flag2)
	{
		if (value.isEmpty()) {
			return createEmptyValue(properties, flag1, flag2);
		} else if (value.isString()) {
			return createStringValue(value.getStringValue(), properties, flag1, flag2);
		} else if (value.isDate()) {
			return createDateValue(value.getDateValue(), properties, flag1, flag2);
		} else if (value.isNumber()) {
			return createNumberValue(value.getNumberValue(), properties, flag1, flag2);
		} else if (value.isError()) {
			return createErrorValue(value.getErrorValue(), properties, flag1, flag2);
		} else { 
			throw new IllegalStateException(Messages.getString("ValueFactory0")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Keeps the source's properties but replaces its flags.
	 */
	public Value createValue(QValue value, boolean flag1, boolean flag2)
	{
		return createValue(value, value.getProperties(), flag1, flag2);
	}
	
	/**
	 * Copies kind, content, properties and both flags.
	 */
	public Value createValue(QValue value)
	{
		return createValue(value, value.getProperties(), value.getFlag1(), value.getFlag2());
	}

	/**
	 * Properties and flags are not carried over. A Date type always becomes a DateValue, whatever
	 * useDateObject says, and an unlisted type gives null.
	 */
	public QValue createValue(XTypedValue value)
	{
		switch (value.getType()) {
		case Empty:		return cEmptyValue;
		case Date:		return createDateValue(value.getDateValue());
		case Error:		return createErrorValue(value.getErrorValue());
		case Number:	return createNumberValue(value.getNumberValue());
		case String:	return createStringValue(value.getStringValue());
		default:		return null;
		}
	}

	/**
	 * The checks run in order: null gives cEmpty, Date and Calendar go through their milliseconds,
	 * and Boolean maps to the shared 1 and 0 values. The java.time types are read in the current
	 * time zone. A Number is converted to a double, so NaN becomes "#NUM!". Anything else becomes
	 * its toString() as a string, and an empty result gives cEmpty.
	 */
	public static Value asValue(Object value) {

		// Read once, so the three java.time branches all follow the same setting within a call.
		boolean useDate = DateTimeConfiguration.useDateObject();

		if (value == null) {
			return ValueFactory.cEmpty;
		} else if (value instanceof Date) {
			return getValueFromDate(((Date) value).getTime());
		} else if (value instanceof Calendar) {
			return getValueFromDate(((Calendar)value).getTimeInMillis());
		} else if (value instanceof Boolean) {
			return ((Boolean)value).booleanValue() ? ValueFactory.cTrue : ValueFactory.cFalse;
		}
		ValueFactory vf = ValueFactory.instance();
		if (value instanceof LocalTime) {
			return useDate ? vf.createDateValue(XDateTime.createTime((LocalTime) value, TimeZoneProvider.getCurrentTimeZone())) : vf.createNumberValue(XDateTime.createTime((LocalTime) value, TimeZoneProvider.getCurrentTimeZone()).getNumberValue());
		} else if (value instanceof LocalDate) {
			return useDate ? vf.createDateValue(XDateTime.createDate((LocalDate) value, TimeZoneProvider.getCurrentTimeZone())) : vf.createNumberValue(XDateTime.createDate((LocalDate) value, TimeZoneProvider.getCurrentTimeZone()).getNumberValue());
		} else if (value instanceof LocalDateTime) {
			return useDate ? vf.createDateValue(XDateTime.create((LocalDateTime) value, TimeZoneProvider.getCurrentTimeZone())) : vf.createNumberValue(XDateTime.create((LocalDateTime) value, TimeZoneProvider.getCurrentTimeZone()).getNumberValue());
		}
		if (value instanceof Number) {
			return vf.createNumberValue(((Number) value).doubleValue());
		}
		return vf.createStringValue(value.toString());
	}

	/**
	 * Reverses asValue: a string, the error text, a java.time object for a date, a boxed Double
	 * for a number, or null for an empty value.
	 */
	public static Object getValue(QValue value) {
		if (value.isString()) {
			return value.getStringValue();
		} else if (value.isError()) {
			return value.getErrorValue();
		} else if (value.isDate()) {
			XDateTime dt = value.getDateValue();
			// A date-only value gives a LocalDate, a time-only value gives a LocalTime, and any
			// other date goes through getDateTime with the current time zone.
			if (dt.isDateOnly()) {
				return dt.getLocalDate();
			} else if (dt.isTimeOnly()) {
				return dt.getLocalTime();
			} else {
				return dt.getDateTime(TimeZoneProvider.getCurrentTimeZone());
			}
		} else if (value.isNumber()) {
			return value.getNumberValue();
		} else {
			return null;
		}
	}

	/**
	 * Either a DateValue in the current time zone or the equivalent Sytalin serial number,
	 * depending on useDateObject.
	 */
	private static Value getValueFromDate(long millis) {
		if (DateTimeConfiguration.useDateObject()) {
			return ValueFactory.instance().createDateValue(XDateTime.create(millis, TimeZoneProvider.getCurrentTimeZone()));
		} else {
			// The serial number still passes the NaN and infinity check in createNumberValue.
			double qDate = SubxDateTime.convertMillisToSytalinDate(millis);
			return ValueFactory.instance().createNumberValue(qDate);
		}
	}
}
