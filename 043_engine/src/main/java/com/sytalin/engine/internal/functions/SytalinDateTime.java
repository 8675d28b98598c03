/*
 * Implements the spreadsheet date and time formula functions (date, time, now, today, datevalue,
 * timevalue, field extraction, weekday, days360, edate, eomonth, datedif, timelinedate) as nested
 * Function subclasses. Each one supplies its name, description, argument metadata and either an
 * evaluate over argument lists or a per-value op. Most calculations have two paths, chosen by
 * DateTimeConfiguration.useDateObject(): one builds XDateTime values from java.time types, the
 * other works on a double serial date through the inherited SubxDateTime helpers. The static
 * helpers at the top (leap year, month length, 53-week year, week arithmetic) are shared by
 * TimelineAutoDate, EDate, EOMonth and DateDif. Failures are returned as error values such as
 * "#VALUE!", "#NUM!" or "#BOUNDS" rather than thrown.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.OtherCategoryConfiguration;
import com.sytalin.engine.iapi.time.TimeCategoryConfiguration;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.TimeZoneProvider;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.math.SubxMath;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;
import com.dornelix.general.core.iapi.value.TypedValue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SytalinDateTime extends SubxDateTime
{
	/**
	 * Names returned by getSampleMatrix: "DateTime" is used by date, time, now and today, and
	 * "Extraction" by the functions that pull one field (day, hour, month, weekday and so on) out
	 * of a date.
	 */
	private static final String DATE_TIME_MATRIX = "DateTime";
	private static final String EXTRACTION_MATRIX = "Extraction";
	
	/**
	 * Gregorian rule: a year divisible by 4 is a leap year, except century years, which must be
	 * divisible by 400. So 1900 gives false and 2000 gives true.
	 */
	public static final boolean isLeapYear(int year)
	{
		return ( year % 400 == 0 ) || ( year % 4 == 0 && year % 100 != 0 );
	}

	/**
	 * Month is 1-based. February gets 28 or 29 from isLeapYear. Every value not listed in the
	 * switch falls to 31, including out-of-range values such as 0 or 13.
	 */
	public static final int daysInMonth(int month, int year)
	{
		switch (month)
		{
			case 4: //April
			case 6: //June
			case 9: //September
			case 11: //November
				return 30;
			case 2: // February
				return 28 + (isLeapYear(year) ? 1 : 0);
			default: // All others
				return 31;
		}
	}
	
	/** 
	 *  Returns true if the year has 53 weeks otherwise the year has 52 weeks.
	 */		
	public static final boolean isLongYear(int year)
	{
		double firstDay = SubxDateTime.getDate(year, 1, 1);
		double lastDay = SubxDateTime.getDate(year, 12, 31);
		int firstDayOfWeek = SubxDateTime.getDayOfWeek(firstDay);
		int lastDayOfWeek = SubxDateTime.getDayOfWeek(lastDay);
		// A year has 53 ISO weeks when it starts or ends on a Thursday. In the
		// Calendar.DAY_OF_WEEK numbering (1 = Sunday), which WeekDay treats getDayOfWeek as
		// sharing, Thursday is 5.
		return (firstDayOfWeek == 5) || (lastDayOfWeek == 5);
	}
	
	/**
	 * Turns a 1-based month and a 1-based week within that month into a 1-based week of the year.
	 * It assumes 13-week quarters split 4, 4, 5. For example, month 5 with week 2 becomes month
	 * index 4, giving 13*1 + 4*1 + 2 = 19. Month 3 with week 5 gives 0 + 8 + 5 = 13, the last week
	 * of the first quarter.
	 */
	public static final int weekNumber(int month, int ww)
	{
		month--;
		return 13*(month/3) + 4*(month%3) + ww;
	}
	
	/**
	 * January 4 always lies in ISO week 1. Its weekday, renumbered Monday = 1 to Sunday = 7, plus
	 * 3 is the offset that TimelineAutoDate subtracts from 7*w + 1 to get the day of the year of
	 * week w's Monday.
	 */
	public static final int weekdayCorrection(int year)
	{
		int keyDayOfWeek = SubxDateTime.getDayOfWeek(SubxDateTime.getDate(year, 1, 4));
		// Shifts the Sunday-first numbering to Monday-first: Monday 2 becomes 1, and Sunday 1
		// becomes 0, which is then mapped to 7.
		if (--keyDayOfWeek == 0)
			keyDayOfWeek = 7;
		return keyDayOfWeek + 3;
	}	
	
	public static class SubxDate extends Function 
	{
		public static final String cName = "date";
		public static final String cDescription = Messages.getString("DateTime0");
		static final FunctionParameterType[] cArgumentTypes = new FunctionParameterType[] { 
			FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };
		
		/**
		 * Read once when the instance is built. It is the reference point for expanding two-digit
		 * years in evaluate.
		 */
		int currentYear = Calendar.getInstance(LocaleResolver.unassessedFormatDefault()).get(Calendar.YEAR);
		
		public QValueList evaluate( QValueList[] argumentValues, QValueList result )
		{
			// If any argument already holds an error, that error becomes the only result, wrapped
			// in a new singleton list instead of being added to result.
			QValue value = errorInArguments (argumentValues);
			if (value != null)
			{
				return ValueListFactory.instance().createSingletonValueList( ValueFactory.instance().createValue(value) );	
			}
			
			QValue year = argumentValues[ 0 ].getFirstValue();
			QValue month = argumentValues[ 1 ].getFirstValue();
			QValue day = argumentValues[ 2 ].getFirstValue();
			
			// Text arguments are never coerced to numbers here; any string argument gives #VALUE!.
			if (year.isString() || month.isString() || day.isString())
			{
				result.add(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			if (year.getNumberValue() < 0.0)
			{
				result.add(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
			
			// The casts truncate toward zero, so 3.9 becomes 3 and -1.5 becomes -1. Month and day
			// may still be out of range at this point; they are normalised below.
			int y = (int) year.getNumberValue();
			int m = (int) month.getNumberValue();
			int d = (int) day.getNumberValue();

			// Years above 9999 and three-digit years are rejected. Years 0 to 99 are expanded
			// next, and 1000 to 9999 are used as given.
			if ((y > 9999) || ((y >= 100) && (y < 1000)))
			{
				result.add(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;
			}
			
			// Two-digit years land in the 2000s unless that would be more than 49 years past
			// currentYear. In that case they move back a century: 85 first becomes 2085, and
			// becomes 1985 when 2085 exceeds currentYear + 49.
			if (y < 100)
			{
				y += 2000;
				if (y > currentYear+49)	
					y -= 100;
			}
			
			// Out-of-range months roll into the neighbouring years. For example, m = 0 gives
			// December of y - 1, m = -13 gives November of y - 2, and m = 14 gives February of y +
			// 1.
			if (m < 1)
			{
				while (m < 1)
				{
					m += 12;
					y--;
				}
			}
			else if (m > 12)
			{
				while (m > 12)
				{
					m -= 12;
					y++;
				}
			}
			// The day is added as an offset from the first of the month, so it may overflow or
			// underflow. d = 0 gives the last day of the previous month, and d = 32 with m = 1
			// gives February 1.
			if (DateTimeConfiguration.useDateObject())
			{
				LocalDate date = LocalDate.of(y, m, 1);
				
				date = date.plusDays((long) (d - 1));
				
				XDateTime dateTime = XDateTime.createDate(date, TimeZoneProvider.getCurrentTimeZone());
				result.add(ValueFactory.instance().createDateValue(dateTime));
				
			}
			else
			{
				// The serial path applies the same offset arithmetic: it adds d - 1 to the serial
				// of the first of the month.
				double number = SubxDateTime.getDate(y, m, 1);
				number += (d - 1); 
				
				result.add(ValueFactory.instance().createValue(number));
			}
			
			return result;
		}
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return cArgumentTypes;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.dateArgDescription;
		}

		public String getName()
		{
			return cName;
		}
		
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}

		public String getSampleMatrix()
		{
			return DATE_TIME_MATRIX;
		}
	}	
	
	// This function requires a Matrix in order to evaluate properly. To avoid subclassing from matrix 
	// dependent function we'll just disable caching for this function.
	public static class TimelineAutoDate extends Function
	{
		public static final String cName = "timelinedate";		
		public static final String cDescription = Messages.getString("DateTime_TimelineDateDescription");

		public FunctionParameterType[] getArgumentTypes() 
		{
			return new FunctionParameterType[] {};
		}

		public String getDescription() 
		{
			return cDescription;
		}

		public String[] getArgumentNames() 
		{
			return new String[] {};
		}

		public String getName()
		{
			return cName;
		}
		
		public FunctionParameterType getReturnType() 
		{
			return FunctionParameterType.cValue;
		}

		public String getSampleMatrix() 
		{
			return "Timeline";
		}

		public QValueList evaluate( QFunctionContext context, QValueList result) 
		{
			// The matrix must be both a QInternalMatrix and a Matrix, since both casts are made.
			// Without a timeline configuration that uses a start date there is nothing to offset
			// from, so the result is #ERROR.
			QMatrix matrix = context.getMatrix();
			TimelineConfiguration config = ((QInternalMatrix)matrix).getTimelineConfiguration();
			
			if (config == null || !config.isUsingStartDate()) // something is really wrong so just error and move on
				return ValueListFactory.instance().createErrorValue("#ERROR");
			
			int y = config.getStartYear();
			int m = config.getNumericMonthOffset() + 1; // this is 0 based so need to increment to work with our checks
			int d = 1;			
			
			// The cell location is passed through the matrix virtualizer before numberOfItems
			// reads its dimension values as item indexes.
			XCoordinate location = ((Matrix)matrix).getVirtualizer().devirtualize(context.getLocation());
			
			try
			{
				// Each time category shown as an axis adds the cell's item index on that axis.
				// Years add to y, quarters add 3 months each, and months add 1 each. For example,
				// with a start month of 10, quarter index 1 and month index 2, m = 10 + 3 + 2 =
				// 15, which the loop below turns into month 3 of y + 1.
				y += numberOfItems(matrix, config.getYearConfiguration(), location );
				m += 3*numberOfItems(matrix, config.getQuarterConfiguration(), location );
				m += numberOfItems(matrix, config.getMonthConfiguration(), location );
				while (m > 12)
				{
					m -= 12;
					y++;
				}
				// The optional finer category (days, weeks or half-months) then fixes the day
				// inside the period chosen above. Without it the day stays 1.
				if (config.getOtherConfiguration().isIncludedAsCategory())
				{
					int val = numberOfItems(matrix, config.getOtherConfiguration(), location );
					switch (config.getOtherConfiguration().getType())
					{
					// Days: val is a 0-based day offset from the start of the innermost enclosing
					// period (month, else quarter, else year). Any day beyond that period's length
					// gives #BOUNDS.
					case Days:
						d = val+1;
						if (config.getMonthConfiguration().isIncluded())
						{
							if (d > SytalinDateTime.daysInMonth(m, y))
								return ValueListFactory.instance().createErrorValue("#BOUNDS");
						}
						else if (config.getQuarterConfiguration().isIncluded())
						{
							// The quarter's length is the sum of the three months starting at m.
							if (d > SytalinDateTime.daysInMonth(m, y) + SytalinDateTime.daysInMonth(m+1, y) + SytalinDateTime.daysInMonth(m+2, y))
								return ValueListFactory.instance().createErrorValue("#BOUNDS");
						}
						else
						{
							if (d > (SytalinDateTime.isLeapYear(y) ? 366 : 365))
								return ValueListFactory.instance().createErrorValue("#BOUNDS");
						}
						break;
					// Weeks: within a month, only the third month of a quarter may have a fifth
					// week (val 4). A sixth (val 5) is allowed only in December of a 53-week year,
					// which maps to week 53. Within a quarter, a 14th week (val 13) exists only in
					// the fourth quarter of a long year. Within a year, val 52 (week 53) needs a
					// long year and val 53 or more is never allowed.
					case Weeks:
						if (config.getMonthConfiguration().isIncluded())
						{
							if ( val >= 4 &&  m % 3 != 0 ||  val >= 5 && (m != 12 || !SytalinDateTime.isLongYear(y)))
								return ValueListFactory.instance().createErrorValue("#BOUNDS");
						}
						else if (config.getQuarterConfiguration().isIncluded())
						{
							if ( val >= 13 &&  ( m < 10 ||  !SytalinDateTime.isLongYear(y) ) )
								return ValueListFactory.instance().createErrorValue("#BOUNDS");
						} else if (val >= 53 || val == 52 && !SytalinDateTime.isLongYear(y))
							return ValueListFactory.instance().createErrorValue("#BOUNDS");

						// d becomes the day of the year of week w's Monday. Take a year whose
						// January 4 is a Sunday: the correction is 10, so for w = 1, d = 7 - 10 +
						// 1 = -2.
						int w = weekNumber(m, val+1);
						d = 7*w - weekdayCorrection(y) + 1;
						// d is now counted from January 1, so the month resets to 1 and the
						// normalising loop further down spreads d over the months.
						m = 1;
						// A non-positive d means week 1 starts in the previous December. In the
						// example, -2 + 31 = 29 gives December 29 of y - 1.
						if (d <= 0)
						{
							y--;
							m = 12;
							d += 31;
						}
						break;
						
					// Half-months are 15-day steps. val 0 gives the 1st, val 1 the 16th, val 2
					// gives 31, which wraps to the 1st of the next month, and val 3 gives 46,
					// which wraps to the 16th of the next month.
					case HalfMonths:
						d = 15*val + 1;
						while (d > 30)
						{
							d -= 30;
							m++;
							if (m > 12)
							{
								m -= 12;
								y++;
							}
						}
						break;
					default:
						break;
					}
					
					// d and m have now been set
					if (config.getOtherConfiguration().getType() != OtherCategoryConfiguration.Type.HalfMonths)
					{
						while (d > SytalinDateTime.daysInMonth(m,y))
						{
							// The post-increment subtracts the length of the current month before
							// moving on to the next one.
							d -= SytalinDateTime.daysInMonth(m++,y);
							if (m > 12)
							{
								m -= 12;
								y++;
							}
						}
					}
				}
			}
			catch(SummaryException se)
			{
				return ValueListFactory.instance().createErrorValue("#BOUNDS");
			}

			if (DateTimeConfiguration.useDateObject())
			{
				XDateTime dt = XDateTime.createDate(LocalDate.of(y, m, d), TimeZoneProvider.getCurrentTimeZone());
				result.add(ValueFactory.instance().createDateValue(dt));
			}
			else
			{
				double number = SubxDateTime.getDate(y, m, d);
				result.add(ValueFactory.instance().createValue(number));
			}
			return result;
		}

		
		/**
		 * Returns the 0-based position of the cell along the category's axis, or 0 when the
		 * category is not shown as an axis. Summary items before the position are not counted when
		 * the configured item count differs from the category's cached item count.
		 */
		private int numberOfItems(QMatrix matrix, TimeCategoryConfiguration<?> config, XCoordinate location) throws SummaryException 
		{
 
			if (config.isIncludedAsCategory())
			{
				QCategory cat = config.getCache();
				int axis = matrix.getAxisOf( cat );
				
				int number = location.getDimensionValue( axis );
				
				// A position on a summary item itself throws, which evaluate turns into #BOUNDS.
				if (cat.getItemAt(number).isSummaryItem())
					throw new SummaryException();
					
				// When the counts differ, each summary item before the cell is subtracted. For
				// example, index 5 with one summary item in front of it gives 4.
				if ( config.getNumberOfItems() != config.getCache().getItemCount())
				{
					for (int i=0; i< location.getDimensionValue( axis ); i++ )
					{
						if (cat.getItemAt(i).isSummaryItem())
							number--;
					}
					// A count that goes negative is treated like a summary position.
					if (number < 0)
						throw new SummaryException();
				}
				return number;
			}
			return 0;
		}
		
		
		/**
		 * A checked exception used only to break out of evaluate's offset arithmetic when the cell
		 * sits on a summary item.
		 */
		private static class SummaryException extends Exception {}
		
		public boolean canCacheResults() { return false; }
	}
	
	public static class Now extends AutoRecalcFunction.OnModelOpen
	{
		public static final String cName = "now";		
		public static final String cDescription = Messages.getString("DateTime3");

		public String getSampleMatrix() 
		{
			return DATE_TIME_MATRIX;
		}


		static final FunctionParameterType[] argumentTypes = new FunctionParameterType[] {};
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return argumentTypes;
		}


		public String getDescription()
		{
			return cDescription;
		}
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			// Both paths read the current wall-clock time, so the result changes between
			// evaluations. canCacheResults returns false for this reason.
			if (DateTimeConfiguration.useDateObject())
			{
				TimeZone timeZone = TimeZoneProvider.getCurrentTimeZone();
				// The current instant is expressed as a local date-time in the time zone from
				// TimeZoneProvider. The same zone is stored on the result.
				LocalDateTime ldt = LocalDateTime.ofInstant(Instant.now(), timeZone.toZoneId());
				result.add(ValueFactory.instance().createDateValue(XDateTime.create(ldt, timeZone)));
			}
			else
			{
				Date date = new Date();
				// The serial path converts epoch milliseconds to a serial number that still
				// carries the time of day.
				double excelDate = SubxDateTime.convertMillisToSytalinDate(date.getTime());
				
				result.add(ValueFactory.instance().createValue(excelDate));				
			}

			return result;
		}

		public String getName()
		{
			return cName;
		}
				
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}
	
		public boolean canCacheResults() { return false; }		
	}

	
	
	public static class Today extends AutoRecalcFunction.OnModelOpen
	{
		public static final String cName = "today";		
		public static final String cDescription = Messages.getString("DateTime6");

		public String getSampleMatrix() 
		{
			return DATE_TIME_MATRIX;
		}


		static final FunctionParameterType[] argumentTypes = new FunctionParameterType[] {};
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return argumentTypes;
		}


		public String getDescription()
		{
			return cDescription;
		}
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			if (DateTimeConfiguration.useDateObject())
			{
				TimeZone timeZone = TimeZoneProvider.getCurrentTimeZone();
				// LocalDate.now() reads the system default clock and zone. The date is then tagged
				// with TimeZoneProvider's zone.
				LocalDate ld = LocalDate.now();
				result.add(ValueFactory.instance().createDateValue(XDateTime.createDate(ld, timeZone)));
			}
			else
			{
				Date date = new Date();
				double excelDate = SubxDateTime.convertMillisToSytalinDate(date.getTime());
				// The serial is rounded down so that only the whole-day part remains, unlike Now.
				excelDate = SubxMath.roundDown(excelDate);
				result.add(ValueFactory.instance().createValue(excelDate));
			}

			return result;
		}

		public String getName()
		{
			return cName;
		}
				
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}
	}
	
	
	public static class DateValue extends UnaryFunction
	{
		public static final String cName = "datevalue";
		public static final String cDescription = Messages.getString("DateTime9");
				
		/**
		 * Only text is parsed; a number or date argument gives #VALUE!. Parsing uses the model
		 * locale captured in register, so register must run before op.
		 */
		protected QValue op(QValue arg)
		{
			if (arg.isString())
			{
				String string = arg.getStringRepresentation();
				// A leading apostrophe is dropped, but only when the string is longer than 2
				// characters.
				if (string.length() > 2 && string.charAt(0) == '\'')
					string = string.substring(1);
				try {
					DateFormatParser parser = new DateFormatParser(locale);
					InputParser.NumberFormatPair pair = parser.parseDateTime(string, true, false);
					if (pair != null)
					{
						TypedValue value = pair.getValue();
						if (value.getType() == XTypedValue.Type.Date)
						{
							XDateTime dateTime = value.getDateValue();
							// A parse that yields only a time throws. The catch below turns that
							// into #VALUE!.
							if (dateTime.isTimeOnly())
								throw new IllegalArgumentException("Value does not resolve to a date");
							// A parse that yields both a date and a time keeps only the date part,
							// with the same time zone.
							if (!dateTime.isDateOnly())
								dateTime = new DateTime(dateTime.getLocalDate(), dateTime.getTimeZone());
							
							return ValueFactory.instance().createDateValue(dateTime);
						}
						else
						{
							// A parse that does not yield a date type is returned as its plain
							// number.
							return ValueFactory.instance().createValue(value.getNumberValue());
						}
					}
				} catch (Exception e)
				{
					// do nothing
				}
			}
			return ValueFactory.instance().createErrorValue("#VALUE!");
		}

		/**
		 * Set by register from the model of the registering formula. Until then it is unset.
		 */
		private Locale locale;
		public void register(QExpressionContext formula) {
			super.register(formula);
			locale = formula.getModel().getLocale();
		}
		
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.datevaleuArgDescription;
		}

		public String getSampleMatrix()
		{
			return "Text Conversion";
		}
	}
	
	
	public static class TimeValue extends UnaryFunction
	{
		public static final String cName = "timevalue";
		public static final String cDescription = Messages.getString("DateTime12");
		
		/**
		 * Mirrors DateValue but calls the parser with the two flags swapped. It keeps the time
		 * part instead of the date part.
		 */
		protected QValue op(QValue arg)
		{
			if (arg.isString())
			{
				String string = arg.getStringRepresentation();
				if (string.length() > 2 && string.charAt(0) == '\'')
					string = string.substring(1);

				DateFormatParser parser = new DateFormatParser(locale);
				InputParser.NumberFormatPair pair = parser.parseDateTime(string, false, true);
				if (pair != null)
				{
					TypedValue value = pair.getValue();
					if (value.getType() == XTypedValue.Type.Date)
					{
						XDateTime dateTime = value.getDateValue();
						// A date-only result throws IllegalArgumentException. This op has no try
						// block, so the exception leaves op.
						if (dateTime.isDateOnly())
							throw new IllegalArgumentException("Value does not resolve to a time");
						if (!dateTime.isTimeOnly())
							dateTime = new DateTime(dateTime.getDateTime(null).toLocalTime(), dateTime.getTimeZone());
						
						return ValueFactory.instance().createDateValue(dateTime);
					}
					else
					{
						return ValueFactory.instance().createValue(value.getNumberValue());
					}
					
				}
			}
			return ValueFactory.instance().createErrorValue("#VALUE!");
		}
		
		private Locale locale;
		public void register(QExpressionContext formula) {
			super.register(formula);
			locale = formula.getModel().getLocale();
		}
		
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.timevaleuArgDescription;
		}

		public String getSampleMatrix()
		{
			return "Text Conversion";
		}
	}
	
			
	public static class SubxTime extends Function 
	{
		public static final String cName = "time";
		public static final String cDescription = Messages.getString("DateTime15");
		static final FunctionParameterType[] cArgumentTypes = new FunctionParameterType[] { 
			FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cValue };
		
		public String getSampleMatrix()
		{
			return DATE_TIME_MATRIX;
		}			

		
		public QValueList evaluate( QValueList[] argumentValues, QValueList result )
		{
			QValue value = errorInArguments (argumentValues);
			if (value != null)
			{
				// Unlike SubxDate, an argument error is added to the supplied result list.
				result.add(ValueFactory.instance().createValue(value));
				return result;
			}

			QValue hour = argumentValues[ 0 ].getFirstValue();
			QValue minute = argumentValues[ 1 ].getFirstValue();
			QValue second = argumentValues[ 2 ].getFirstValue();
			
			if (hour.isString() || minute.isString() || second.isString())
			{
				result.add(ValueFactory.instance().createErrorValue("#VALUE!"));
				return result;
			}
			
			// The casts truncate toward zero. Seconds are then carried into minutes, and minutes
			// into hours.
			int h = (int) hour.getNumberValue();
			int m = (int) minute.getNumberValue();
			int s = (int) second.getNumberValue();
			
			// For example, s = 125 adds 2 to m and leaves s = 5.
			if (s > 59)
			{
				m += s/60;
				s %= 60;
			}
			else if (s < 0)
			{
				// A negative value borrows whole minutes so that s ends in 0..59. s = -1 gives m -
				// 1 and s = 59. s = -60 gives m - 1 and s = 0. s = -61 gives m - 2 and s = 59.
				m += (s+1)/60 - 1;
				s = 59 + (s+1)%60;
			}
			// Minutes are carried into hours with the same formulas as seconds. For example, m =
			// -1 borrows one hour and leaves m = 59.
			if (m > 59)
			{
				h += m/60;
				m %= 60;
			}
			else if (m < 0)
			{
				h += (m+1)/60 - 1;
				m = 59 + (m+1)%60;
			}
			if (h > 23)
			{
				// Hours past 23 wrap to the same day, so 25 gives 1. An hour still negative after
				// borrowing, such as time(0, -1, 0), gives #NUM!.
				h %= 24; // wrap around
			}
			if (h < 0)
			{
				result.add(ValueFactory.instance().createErrorValue("#NUM!"));
				return result;				
			}
			if (DateTimeConfiguration.useDateObject())
			{
 
				// After the normalisation above, h, m and s are in range for LocalTime.of.
				LocalTime lTime = LocalTime.of(h, m, s);
				
				result.add(ValueFactory.instance().createDateValue(XDateTime.createTime(lTime, TimeZoneProvider.getCurrentTimeZone())));
			}
			else
			{
				double number = SubxDateTime.getTime(h, m, s);
				result.add(ValueFactory.instance().createValue(number));
			}
			return result;
		}
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return cArgumentTypes;
		}
		
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.timeArgDescription;
		}

		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}
	}	

	
	public static class Day extends UnaryFunction
	{
		public static final String cName = "day";		
		public static final String cDescription = Messages.getString("DateTime18");

		protected QValue op(QValue arg)
		{
			// A time-only date has no day of the month, so it gives #VALUE!, the same as text.
			if (arg.isString() || (arg.isDate() && arg.getDateValue().isTimeOnly()))
				return ValueFactory.instance().createErrorValue("#VALUE!");
			int day;
			if (arg.isDate())
			{
				day = arg.getDateValue().getLocalDate().getDayOfMonth();
			}
			else
			{
				double number = arg.getNumberValue();
				// A plain number is read as a serial date.
				day = SubxDateTime.getDay(number);
			}
			return ValueFactory.instance().createValue(day);
		}
	
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.dayArgDescription;
		}
		

		public String getSampleMatrix()
		{
			return EXTRACTION_MATRIX;
		}
	}	

	
	public static class Hour extends UnaryFunction
	{
		public static final String cName = "hour";		
		public static final String cDescription = Messages.getString("DateTime21");
		
		protected QValue op(QValue arg)
		{
			if (arg.isString())
				return ValueFactory.instance().createErrorValue("#VALUE!");
			
			int hour = 0;
			// A time-only value reads its LocalTime and a full date-time reads its local
			// date-time. A date-only value leaves hour at 0.
			if (arg.isDate())
			{
				XDateTime time = arg.getDateValue();
				if (time.isTimeOnly())
					hour = time.getLocalTime().getHour();
				else if (!time.isDateOnly())
					hour = time.getDateTime(null).getHour();
				// otherwise date is only so hour is 0
			}
			else
			{
				double number = arg.getNumberValue();
				hour = SubxDateTime.getHour(number);
			}
			
			return ValueFactory.instance().createValue(hour);
		}
		
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.hourArgDescription;
		}

		public String getSampleMatrix()
		{
			return EXTRACTION_MATRIX;
		}
	}	
	
	
	public static class Minute extends UnaryFunction
	{
		public static final String cName = "minute";		
		public static final String cDescription = Messages.getString("DateTime24");
		
		protected QValue op(QValue arg)
		{
			if (arg.isString())
				return ValueFactory.instance().createErrorValue("#VALUE!");
			
			int minute = 0;

			// Minute takes the same three branches as Hour.
			if (arg.isDate())
			{
				XDateTime time = arg.getDateValue();
				if (time.isTimeOnly())
					minute = time.getLocalTime().getMinute();
				else if (!time.isDateOnly())
					minute = time.getDateTime(null).getMinute();
				// otherwise date is only so minute is 0
			}
			else
			{
				double number = arg.getNumberValue();
				minute = SubxDateTime.getMinute(number);
			}
	
			return ValueFactory.instance().createValue(minute);
		}
		
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.minuteArgDescription;
		}

		public String getSampleMatrix()
		{
			return EXTRACTION_MATRIX;
		}
	}	
	
	
	public static class Second extends UnaryFunction
	{
		public static final String cName = "second";		
		public static final String cDescription = Messages.getString("DateTime27");
		
		protected QValue op(QValue arg)
		{
			if (arg.isString())
				return ValueFactory.instance().createErrorValue("#VALUE!");
			
			int second = 0;
			// Second takes the same three branches as Hour.
			if (arg.isDate())
			{
				XDateTime time = arg.getDateValue();
				if (time.isTimeOnly())
					second = time.getLocalTime().getSecond();
				else if (!time.isDateOnly())
					second = time.getDateTime(null).getSecond();
				// otherwise date is only so second is 0
			}
			else
			{
				double number = arg.getNumberValue();
				second = SubxDateTime.getSecond(number);
			}
			return ValueFactory.instance().createValue(second);
		}
		
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.secondArgDescription;
		}

		public String getSampleMatrix()
		{
			return EXTRACTION_MATRIX;
		}
	}	
	
	
	public static class Year extends UnaryFunction
	{
		public static final String cName = "year";		
		public static final String cDescription = Messages.getString("DateTime30");
		
		protected QValue op(QValue arg)
		{
			// Rejects text and time-only dates. A date takes the year from its local date; a
			// number is read as a serial date.
			if (arg.isString() || (arg.isDate() && arg.getDateValue().isTimeOnly()))
				return ValueFactory.instance().createErrorValue("#VALUE!");
			
			if (arg.isDate())
			{
				XDateTime date = arg.getDateValue();
				return ValueFactory.instance().createNumberValue(date.getLocalDate().getYear());
			}
			
			double number = arg.getNumberValue();
			int year = SubxDateTime.getYear(number);
			return ValueFactory.instance().createValue(year);
		}
		
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.yearArgDescription;
		}

		public String getSampleMatrix()
		{
			return EXTRACTION_MATRIX;
		}
	}	
	
	
	
	public static class Month extends Function
	{
		/**
		 * The first argument accepts any value, so a list of dates is allowed. The second, the
		 * optional name template, is a single value.
		 */
		private static final FunctionParameterType[] cArguments = new FunctionParameterType[] {
			FunctionParameterType.cAny, FunctionParameterType.cOptionalValue };
		
		private static final String[] cArgumentNames = new String[] {
			Messages.getString("DateTime_dateArg"),
			Messages.getString("DateTime_formatTemplateArg") };
		
		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return cArgumentNames;
		}
		
		public static final String cName = "month";		
		public static final String cDescription = Messages.getString("DateTime33");
		
		public String getSampleMatrix()
		{
			return EXTRACTION_MATRIX;
		}
		
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cAny;
		}
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return cArguments;
		}
		
		public QValueList evaluate( QValueList[] argumentValues,
				QValueList result )
		{
			QValue err = errorInArguments( argumentValues );
			if( err != null )
			{
				result.add( ValueFactory.instance().createValue( err ) );
				return result;
			}
			// Each element of the first argument is mapped separately, and all of them share the
			// same template. A missing second argument behaves like an empty template.
			int length = argumentValues[ 0 ].size();
			QValue format = ( argumentValues.length > 1 ) ?
				argumentValues[ 1 ].getSafeFirstValue() :
				QValueFactory.cEmptyValue;

			for( int ct = 0; ct < length; ct++ )
				result.add( op( argumentValues[ 0 ].get( ct ), format ) );
			return result;
		}
		
		protected QValue op( QValue arg, QValue format )
		{
			if( arg.isString() || arg.isDate() &&
					arg.getDateValue().isTimeOnly() )
				return ValueFactory.instance().
					createErrorValue( "#VALUE!" );
			
			int month;
			if( arg.isDate() )
				month = arg.getDateValue().getLocalDate().getMonthValue();
			else
			{
				double number = arg.getNumberValue();
				month = SubxDateTime.getMonth( number);
			}
			// With no template the month is returned as a number from 1 to 12.
			if( format.isEmpty() )
				return ValueFactory.instance().createValue( month );

			if( !format.isString() )
				return ValueFactory.instance().
					createErrorValue( "#VALUE!" );

			com.dornelix.general.core.api.Month thisMonth = com.dornelix.general.core.api.Month.values()[ month - 1]; // this is 0 indexed
			String fString = format.getStringValue(); // format string
			// The template chooses the style of the output, not the month. It is compared
			// case-insensitively with every month's full name and abbreviation, and the first
			// match selects that form for the argument's month. For example, a March date with
			// template "sep" returns March's abbreviation.
			for( com.dornelix.general.core.api.Month templateMonth : com.dornelix.general.core.api.Month.values() )
			{	
				if( fString.equalsIgnoreCase( templateMonth.getFullName() ) )
					return ValueFactory.instance().createValue(
						thisMonth.getFullName() );
				
				if( fString.equalsIgnoreCase( templateMonth.getAbbreviation() ) )
					return ValueFactory.instance().createValue(
						thisMonth.getAbbreviation() );
			}
			
			// user provided an invalid format string
			return ValueFactory.instance().createErrorValue( "#VALUE!" );
		}
	}	
	
	
	public static class DayOfYear extends UnaryFunction
	{
		public static final String cName = "dayofyear";		
		public static final String cDescription = Messages.getString("DateTime36");
		
		protected QValue op(QValue arg)
		{
			if (arg.isString() || (arg.isDate() && arg.getDateValue().isTimeOnly()))
				return ValueFactory.instance().createErrorValue("#VALUE!");
			
			int doy;
			if (arg.isDate())
			{
				doy = arg.getDateValue().getLocalDate().getDayOfYear();
			}
			else
			{
				double number = arg.getNumberValue();
				doy = SubxDateTime.getDayOfYear(number);
			}
			return ValueFactory.instance().createValue(doy);
		}

		public String getName()
		{
			return cName;
		}
		
		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.dayofyearArgDescription;
		}

		public String getSampleMatrix()
		{
			return EXTRACTION_MATRIX;
		}
	}	
	
		
	public static class WeekDay extends Function
	{
		static final FunctionParameterType[] cArgumentTypes = new FunctionParameterType[] {
			FunctionParameterType.cValue, FunctionParameterType.cOptionalValue };

		public String getName()
		{
			return cName;
		}
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return cArgumentTypes;
		}
		
		public QValueList evaluate( QValueList[] argumentValues,
				QValueList result )
		{
			QValue errValue = errorInArguments(argumentValues);
			if( errValue != null )
			{
				result.add(ValueFactory.instance().createValue(errValue));
				return result;
			}

			QValue value = argumentValues[ 0 ].getFirstValue();
			QValue type;
			// The return type defaults to 1 when the second argument is absent, empty or blank.
			if( argumentValues.length > 1
					&& argumentValues[ 1 ].size() > 0
					&& ! argumentValues[ 1 ].getFirstValue().isEmpty() )
				type = argumentValues[ 1 ].getFirstValue();
			else
				type = ValueFactory.instance().createValue( 1.0 );

			if( value.isString() || type.isString() ||
					( value.isDate() && value.getDateValue().isTimeOnly() ) )
			{
				result.add(ValueFactory.instance().createErrorValue(
						"#VALUE!"));
				return result;
			}

			// The type is truncated. Types other than 1, 2 and 3 keep the base Sunday = 1
			// numbering unchanged.
			int t = (int)type.getNumberValue();
			int dayOfWeek;
			if (value.isDate()) 
			{
				// Date values use Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. The
				// branches below treat the serial path's getDayOfWeek as using the same numbering.
				dayOfWeek = value.getDateValue().getDate(null).get( Calendar.DAY_OF_WEEK );
			}
			else
			{
				double date = value.getNumberValue();
				dayOfWeek = SubxDateTime.getDayOfWeek( date );
			}
			if( t == 1 )
			{ // 1 = Sunday, 7 = Saturday
				dayOfWeek = ( dayOfWeek - 1 + 1 );
				if (dayOfWeek < 1)
					dayOfWeek += 7;
			}
			else if ( t == 2 )
			{ // 1 = Monday, 7 = Sunday
				// Sunday 1 becomes 0, which wraps to 7. Monday 2 becomes 1.
				dayOfWeek = ( dayOfWeek - 2 + 1 );
				if (dayOfWeek < 1)
					dayOfWeek += 7;
			}
			else if ( t == 3 )
			{ // 0 = Monday, 6 = Sunday
				// Monday 2 becomes 0, and Sunday 1 becomes -1, which wraps to 6.
				dayOfWeek -= 2;
				if (dayOfWeek < 0)
					dayOfWeek += 7;
			}
			

			result.add(ValueFactory.instance().createValue(dayOfWeek));
			
			return result;
		}
		
		public static final String cName = "weekday";		
		public static final String cDescription = Messages.getString("DateTime40");
		
		public String getDescription()
		{
			return cDescription;
		}
		
		static final String[] argNameArr = new String[] { 
			Messages.getString("DateTime41"),			
			Messages.getString("DateTime42")			
		};
		public String[] getArgumentNames() 
		{ 
			return argNameArr;
		}
		
		static final String[] argDocArr = new String[] { 
			 Messages.getString("DateTime43"),			
			 Messages.getString("DateTime44")			
		};
		public String[] getArgumentDocs() 
		{ 
			return argDocArr;
		}
		
		public String getSampleMatrix()
		{
			return EXTRACTION_MATRIX;
		}		
		
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}
	}

	public static class Days360 extends Function
	{
		static final FunctionParameterType[] cArgumentTypes = new FunctionParameterType[] { 
			FunctionParameterType.cValue, FunctionParameterType.cValue, FunctionParameterType.cOptionalValue};
		
		public String getName()
		{
			return cName;
		}
		
		
		public FunctionParameterType[] getArgumentTypes()
		{
			return cArgumentTypes;
		}
		
		
		public QValueList evaluate( QValueList[] argumentValues,
				QValueList result )
		{
			QValue value = errorInArguments ( argumentValues );
			if( value != null )
			{
				result.add(ValueFactory.instance().createValue(value));
				return result;
			}
	
			QValue	startValue = argumentValues[ 0 ].getFirstValue();
			QValue	endValue = argumentValues[ 1 ].getFirstValue();
			boolean	useEuroMethod = false;
			// A truthy third argument selects the European rule. If it is absent or blank, the US
			// rule is used.
			if( argumentValues.length > 2
					&& argumentValues[ 2 ].size() > 0
					&& ! argumentValues[ 2 ].getFirstValue().isEmpty() )
				useEuroMethod = argumentValues[ 2 ].getFirstValue()
					.getBooleanValue();

			if( startValue.isString() || endValue.isString() ||
					( startValue.isDate() &&
							startValue.getDateValue().isTimeOnly() ) ||
					( endValue.isDate() &&
							endValue.getDateValue().isTimeOnly() ) )
			{
				result.add(ValueFactory.instance().createErrorValue(
						"#VALUE!"));
				return result;
			}
			
			// Both dates are used as serial numbers from here on. Days are read from the serials
			// before any adjustment.
			double	startDate = startValue.getNumberValue();
			double	endDate = endValue.getNumberValue();
			int		startDay = SubxDateTime.getDay( startDate );
			int		endDay = SubxDateTime.getDay( endDate );
			
			if( useEuroMethod ) // uses European Method
			{
				// European rule: any 31st becomes the 30th of the same month, by moving back one
				// serial day.
				if( startDay == 31 ) // if a date is located on the last day of a month, change date to 30
					startDate -= 1;
				if( endDay == 31 ) // if a date is located on the last day of a month, change date to 30
					endDate -= 1;
			}
			// Else (US method)
			else
			{
				// US rule: an end on the 31st moves forward to the 1st of the next month when the
				// start day is before the 30th, and otherwise moves back to the 30th.
				if( endDay == 31 ) // if a date is located on the last day of a month, change end date to 1st of next month
				{
					if( startDay < 30 )
						endDate += 1;
					else
						endDate -= 1;
				}
				if( startDay == 31 ) // if a date is located on the last day of the month, change start date to 30
					startDate -= 1;
			}
			
			// The result counts 30-day months and 360-day years. Under the US rule, January 15 to
			// March 31 moves the end to April 1: 3*30 + 1 - 15 = 76. January 30 to March 31 moves
			// the end to March 30: 2*30 + 30 - 30 = 60.
			int yearsBetween = SubxDateTime.getYear( endDate )
				- SubxDateTime.getYear( startDate );
			int monthsBetween = yearsBetween * 12 +
					SubxDateTime.getMonth( endDate ) -
					SubxDateTime.getMonth( startDate );
			int daysBetween = monthsBetween * 30 +
					SubxDateTime.getDay( endDate ) -
					SubxDateTime.getDay( startDate );
			
			result.add (ValueFactory.instance().createValue(daysBetween));
			
			return result;
		}
		
		public static final String cName = "days360";
		public static final String cDescription = Messages.getString("DateTime47");
				
		public String getDescription()
		{
			return cDescription;
		}
		
		static final String[] argNameArr = new String[] {
			Messages.getString("DateTime48"),
			Messages.getString("DateTime49"),
			Messages.getString("DateTime50")			
		};
		
		public String[] getArgumentNames()
		{
			return argNameArr;
		}
		
		static final String[] argDocArr =  new String[] 
         { 
		    Messages.getString("DateTime51"),
		    Messages.getString("DateTime52"),
		    Messages.getString("DateTime53")		    
		 };
		
		public String[] getArgumentDocs() 
		{ 
			return argDocArr;
		}
				
		public String getSampleMatrix()
		{
			return "Days360";
		}	
		
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}
	}	
	
	
	public static class EDate extends BinaryFunction
	{
		public String getName()
		{
			return cName;
		}
		
		public QValue op( QValue value1, QValue value2 )
		{
			if( value1.isString() || value2.isString() )
				return ValueFactory.instance().createErrorValue(
						"#VALUE!");
			
			// The month count must be a plain number. A date in that position gives #VALUE!.
			if( ( value1.isDate() && value1.getDateValue().isTimeOnly() ) ||
					value2.isDate() )
				return ValueFactory.instance().createErrorValue(
						"#VALUE!" );
			
			// Rounded half up: 2.5 becomes 3 and -2.5 becomes -2.
			int months = (int)Math.round( value2.getNumberValue() );
			if( value1.isDate() )
			{
				XDateTime dateTime = value1.getDateValue();
				XDateTime newValue;
				// A date-only value stays date-only, and a date-time keeps its time of day.
				// plusMonths clamps to the last valid day, so January 31 plus one month is the
				// last day of February.
				if( dateTime.isDateOnly() )
					newValue = XDateTime.createDate(
						dateTime.getLocalDate().plusMonths( months ),
						dateTime.getTimeZone() );
				else
					newValue = XDateTime.create(
						dateTime.getDateTime( null ).plusMonths( months ),
						dateTime.getTimeZone() );
				return ValueFactory.instance().createDateValue( newValue );
			}
				
			double	startDate = value1.getNumberValue();
			// Negative serials are rejected before the month arithmetic.
			if( startDate < 0.0)
				return ValueFactory.instance().createErrorValue(
					"#NUM!" );
					
			// The target month is wrapped into 1..12. Java's % keeps the sign, hence the +12 fix.
			// Month 11 + 3 gives 14 % 12 = 2. Month 1 - 11 gives -10, which becomes 2.
			int month = ( SubxDateTime.getMonth( startDate ) + months ) % 12;
			if( month < 1 )
				month += 12;
			// The year moves by the floored number of whole years crossed. Month 11 + 3 gives
			// floor(Y + 13/12) = Y + 1. Month 1 - 11 gives floor(Y - 11/12) = Y - 1. Month 1 + 11
			// gives floor(Y + 11/12) = Y.
			int year = (int)Math.floor( SubxDateTime.getYear( startDate ) +
					( SubxDateTime.getMonth( startDate ) + months - 1 ) / 12.0 );
			// The day is clamped to the target month's length. The 31st moved into April becomes
			// the 30th.
			int day = Math.min( SubxDateTime.getDay( startDate ),
					SytalinDateTime.daysInMonth( month, year ) );

			return ValueFactory.instance().createNumberValue(
				SubxDateTime.getDate( year, month, day) );
		}
	
		public static final String cName = "edate";
		public static final String cDescription =
			Messages.getString("DateTime_EDateDescription");
				
		public String getDescription()
		{
			return cDescription;
		}
		
		static final String[] argNameArr = new String[] 
	     { 
			 Messages.getString("DateTime_EDateStartDate"),
			 Messages.getString("DateTime_EDateMonths")			
		 };
		
		public String[] getArgumentNames()
		{
			return argNameArr;
		}		
	}
	
	
	public static class EOMonth extends BinaryFunction
	{
		public String getName()
		{
			return cName;
		}
		
		public QValue op( QValue value1, QValue value2 )
		{
			if( value1.isString() || value2.isString() )
				return ValueFactory.instance().createErrorValue(
					"#VALUE!" );
			
			if( ( value1.isDate() && value1.getDateValue().isTimeOnly() ) ||
					value2.isDate() )
				return ValueFactory.instance().createErrorValue(
						"#VALUE!" );

			int months = (int)Math.round( value2.getNumberValue() );
			if( value1.isDate() )
			{
				XDateTime date = value1.getDateValue();
				LocalDate lDate = date.getLocalDate();
				// Shifts by whole months, then takes the last day of that month. For example,
				// January 31 plus one month goes to February, and its lengthOfMonth gives the 28th
				// or 29th.
				lDate = lDate.plusMonths( months );
				LocalDate eomonth = LocalDate.of(
					lDate.getYear(),
					lDate.getMonthValue(),
					lDate.lengthOfMonth() );
				return ValueFactory.instance().createDateValue(
					XDateTime.createDate(
						eomonth,
						date.getTimeZone() ) );
			}
				
			double	startDate = value1.getNumberValue();
			if( startDate < 0.0 )
				return ValueFactory.instance().createErrorValue(
						"#NUM!");
					
			// The month and year arithmetic is the same as in EDate. The day is always the month's
			// last day.
			int month = ( SubxDateTime.getMonth( startDate ) + months ) % 12;
			if( month < 1 )
				month += 12;
			int year = (int)Math.floor( SubxDateTime.getYear( startDate ) +
						( SubxDateTime.getMonth( startDate ) + months - 1 ) / 12.0 );
			int endOfMonth = SytalinDateTime.daysInMonth( month, year );

			return ValueFactory.instance().createNumberValue(
				SubxDateTime.getDate( year, month, endOfMonth ) );
		}
	
		public static final String cName = "eomonth";
		public static final String cDescription =
			Messages.getString("DateTime_EOMonthDescription");
				
		public String getDescription()
		{
			return cDescription;
		}
		
		static final String[] argNameArr = new String[] 
	     { 
			 Messages.getString("DateTime_EOMonthStartDate"),
			 Messages.getString("DateTime_EOMonthMonths")			
		 };
		
		public String[] getArgumentNames()
		{
			return argNameArr;
		}		
	}	
	
	
	public static class DateDif extends Function
	{
		public FunctionParameterType[] getArgumentTypes() 
		{
			return cArgumentTypes;
		}

		public QValueList evaluate(QValueList[] argumentValues,
				QValueList result)
		{
			QValue value = errorInArguments( argumentValues );
			if( value != null )
			{
				result.add(ValueFactory.instance().createValue(value));
				return result;
			}
			
			QValue value0 = argumentValues[ 0 ].getFirstValue();
			QValue value1 = argumentValues[ 1 ].getFirstValue();
			QValue value2 = argumentValues[ 2 ].getFirstValue();

			// If either date is time-only: two times give 0, and a time mixed with a date gives
			// #VALUE!.
			if( ( value0.isDate() && value0.getDateValue().isTimeOnly() ) ||
					( value1.isDate() && value1.getDateValue().isTimeOnly() ) )
			{
				if( value0.getDateValue().isTimeOnly() &&
						value1.getDateValue().isTimeOnly() )
					result.add(
						ValueFactory.instance().createNumberValue( 0.0 ) );
				else
					result.add(ValueFactory.instance().createErrorValue(
							"#VALUE!"));
				return result;
			}

			// Both dates must be numbers and the interval must be text. Otherwise the result is
			// #VALUE!.
			if( ! ( value0.isNumber() && value1.isNumber() &&
					value2.isString() ) )
			{
				result.add(ValueFactory.instance().createErrorValue(
						"#VALUE!"));
				return result;
			}
			
			int year1, year2, month1, month2, day1, day2;
			// Date objects are compared through their local dates only when both arguments are
			// dates. Any other mix is read as serial numbers.
			if( value0.isDate() && value1.isDate() )
			{
				XDateTime date1 = value0.getDateValue();
				XDateTime date2 = value1.getDateValue();
				LocalDate localDate1 = date1.getLocalDate();
				LocalDate localDate2 = date2.getLocalDate();
				// The order of the two dates is normalised so that date 1 is never after date 2.
				// Swapped arguments therefore give the same non-negative result.
				if( localDate2.isBefore( localDate1 ) ) // swap
				{
					LocalDate temp = localDate1;
					localDate1 = localDate2;
					localDate2 = temp;
				}
				year1 = localDate1.getYear();
				year2 = localDate2.getYear();
				month1 = localDate1.getMonthValue();
				month2 = localDate2.getMonthValue();
				day1 = localDate1.getDayOfMonth();
				day2 = localDate2.getDayOfMonth();
			}
			else
			{
				double date1 = value0.getNumberValue();
				double date2 = value1.getNumberValue();
				if( date2 < date1 ) // swap
				{
					double temp = date1;
					date1 = date2;
					date2 = temp;
				}
				year1 = SubxDateTime.getYear( date1 );
				year2 = SubxDateTime.getYear( date2 );
				month1 = SubxDateTime.getMonth( date1 );
				month2 = SubxDateTime.getMonth( date2 );
				day1 = SubxDateTime.getDay( date1 );
				day2 = SubxDateTime.getDay( date2 );
			}
			
			int r = 0;
			String interval = value2.getStringValue();
			// "m" counts whole months and drops a month that is not completed. For example,
			// January 31 to March 30 gives 2 - 1 = 1.
			if( interval.equalsIgnoreCase( "m" ) )
				r = ( year2 - year1 ) * 12 + month2 - month1 - ( day2 < day1 ? 1 : 0 );
			else if( interval.equalsIgnoreCase( "d" ) )
			{ // First count the days of all years from year 1 to year 2
			  // Then subtract days for first months up to month 1, adjust for day 1
			  // then subtract months for the last year up to month 12, adjust for day 2
				for( int year = year1; year <= year2; year++ )
				{
					if( SytalinDateTime.isLeapYear( year ) )
						r++;
					r += 365;
				}
				// For example, March 1 to March 10 of a non-leap year: 365 - (31 + 28) - 1 - 306 +
				// 10 = 9. Here 306 is the number of days from March through December.
				for( int month = 1; month < month1; month++ )
					r -= SytalinDateTime.daysInMonth( month, year1 );
				r -= day1;
				for( int month = month2; month <= 12; month++ )
					r -= SytalinDateTime.daysInMonth( month, year2 );
				r += day2;
			}
			else if( interval.equalsIgnoreCase( "y" ) )
				r = year2 - year1 -
					( ( month1 > month2 ) || ( month1 == month2 && day1 > day2 ) ?
						1 : 0 );
			else if( interval.equalsIgnoreCase( "ym" ) )
			{
				// "ym" counts months ignoring years, wrapped into 0..11. For example, November 20
				// to February 5 gives 2 - 11 - 1 = -10, which becomes 2.
				r = month2 - month1 - ( day2 < day1 ? 1 : 0 );
				if( r < 0 )
					r += 12;
			}
			else if( interval.equalsIgnoreCase( "yd" ) )
			{ // Add days of the months from month 1 up to month 2,
			  // then subtract day 1 and add day 2
				int year = year1, month = month1;
				// "yd" counts days ignoring years. It walks whole months from month 1 to month 2,
				// crossing into the next year when needed. The same month with an earlier day
				// first adds one full month so that the walk wraps through the year. For example,
				// November 20 to February 5 adds 30 + 31 + 31 = 92, then 92 - 20 + 5 = 77.
				if( month1 == month2 && day2 < day1 )
				{
					r += SytalinDateTime.daysInMonth( month++, year );
					if( month == 13 )
					{
						month = 1;
						year++;
					}
				}
				while( month != month2 )
				{
					r += SytalinDateTime.daysInMonth( month++, year );
					if( month == 13 )
					{
						month = 1;
						year++;
					}
				}
				r -= day1;
				r += day2;
			}
			else if( interval.equalsIgnoreCase( "md" ) )
			{
				// "md" counts days ignoring months and years. A negative difference borrows the
				// length of the month before month 2. For example, day 20 to day 5 of March in a
				// non-leap year gives -15 + 28 = 13.
				r = day2 - day1;
				if( r < 0 )
				{
					int m = month2 - 1, y = year2;
					if( m < 1 )
					{
						m = 12;
						y--;
					}
					r += SytalinDateTime.daysInMonth( m, y );
				}
			}
			else
			{
				// Any interval other than m, d, y, ym, yd or md gives #VALUE!.
				result.add( ValueFactory.instance().createErrorValue(
						"#VALUE!" ) );
				return result;
			}

			result.add( ValueFactory.instance().createNumberValue( r ) );
			return result;
		}
		
		public static final String cName = "datedif";
		static final FunctionParameterType[] cArgumentTypes =
			new FunctionParameterType[] { FunctionParameterType.cValue,
				FunctionParameterType.cValue, FunctionParameterType.cValue };
		public static final String cDescription =
			Messages.getString("DateTime_DateDifDescription");

		public String getName()
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		
		static final String[] argNameArr = new String[] 
         { 
        	Messages.getString("DateTime_DateDifDate1"),
        	Messages.getString("DateTime_DateDifDate2"),
        	Messages.getString("DateTime_DateDifIntervalString")			
		 };

		/**
		 * Builds a new array of three argument descriptions on each call.
		 */
		public String[] getArgumentDocs()
		{
			return new String [] { Messages.getString("SytalinDateTime.DateDifArg1"),
					Messages.getString("SytalinDateTime.DateDifArg2"),
					Messages.getString("DateTime_DateDifArg3") };
		}

		public String[] getArgumentNames()
		{
			return argNameArr;
		}
		
		public FunctionParameterType getReturnType()
		{
			return FunctionParameterType.cValue;
		}		
	}
		
}
