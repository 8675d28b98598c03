/*
 * Implements the spreadsheet date and time formula functions on top of the numeric date serials
 * handled by the superclass SubxDateTime. The outer class only adds the leap-year and month-length
 * helpers; the nested function classes call these and the inherited static getters such as
 * getYear, getMonth, getDay and getDate. Each nested class supplies its name, a localized
 * description and argument metadata, then computes a value either in evaluate, where it appends to
 * the caller's result list, or in op. Most of them follow one validation order: argument errors
 * are passed through, string inputs give #VALUE!, and negative serials give #NUM!. DateValue and
 * TimeValue depend on register having run first, because that is where they get the model's locale
 * for parsing.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.iapi.math.SubxDateTime;

import java.util.Date;
import java.util.Locale;

/**
 * This is for date time functions.
 */
public class DateTime extends com.dornelix.general.core.iapi.math.SubxDateTime
{
  /**
   * Gregorian rule: a year divisible by 400 is leap, and otherwise a year divisible by 4 but not
   * by 100 is leap. So 2000 and 2024 are leap years and 1900 is not.
   */
  public final static boolean isLeapYear(int year)
  {
    return ((year % 400) == 0 ||
            (((year % 4) == 0) && ((year % 100) != 0)));
  }

  /**
   * Month is 1-based. Any value outside 1..12, such as 0 or 13, falls to the default and reports
   * 31, so callers must normalize the month first. EDate, EOMonth and DateDif do this before
   * calling.
   */
  public static final int daysInMonth(int month, int year)
  {
    switch (month) {
    case 2:
      return 28 + (isLeapYear(year) ? 1 : 0);
    case 4:
    case 6:
    case 9:
    case 11:
      return 30;
    default:
      return 31;
    }
  }

  /**
   * Date function.
   */
  static public class SubxDate extends Function {

    public String getDescription() {
      return cDescription;
    }
    public String[] getArgumentNames() { return FunctionConstants.dateArgDescription; }

    static public final String cName = "date";

    public String getName() {
      return cName;
    }
    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime0");
    /**
     * Three plain value arguments, which evaluate reads in the order year, month, day.
     */
    static final FunctionParameterType[] cArgumentTypes =
      new FunctionParameterType[] {
      FunctionParameterType.cValue,
      FunctionParameterType.cValue,
      FunctionParameterType.cValue
    };

    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }
    public FunctionParameterType[] getArgumentTypes() {
      return cArgumentTypes;
    }

    /**
     * Builds a serial from year, month and day. Out-of-range months are rolled into neighbouring
     * years, and the day is added as an offset from the first of the month rather than being
     * checked against the month length.
     */
    public QValueList evaluate(
        QValueList argumentValues[], QValueList result) {


      // An argument error is returned in a new singleton list instead of being appended to the
      // caller's result list, unlike the other error paths in this method.
      QValue errval = this.errorInArguments(argumentValues);
      if (errval != null) {
        return ValueListFactory.instance().createSingletonValueList(
            ValueFactory.instance().createValue(errval));
      }
      QValue v1 = argumentValues[0].getFirstValue();
      QValue v2 = argumentValues[1].getFirstValue();
      QValue v3 = argumentValues[2].getFirstValue();
      // Only the first value of each argument list is used. A string in any of the three positions
      // gives #VALUE! before any numbers are read.
      if (v1.isString() || v2.isString() || v3.isString()) {

        result.addValue(
          ValueFactory.instance().createErrorValue("#VALUE!"));
        return result;
      }

      int year, month, day;
      
      // The sign is tested on the raw double before truncation. A year of -0.5 is therefore
      // rejected here, whereas the int cast below would have turned it into 0.
      if (v1.getNumberValue() < 0) {
          result.addValue(
          ValueFactory.instance().createErrorValue("#NUM!"));
          return result;
      }

      // The int casts truncate toward zero, so 2024.9 becomes 2024 and a month of 2.7 becomes 2.
      year = (int)v1.getNumberValue();
      month = (int)v2.getNumberValue();
      day = (int)v3.getNumberValue();
      
      // Years 100 to 999 and years above 9999 are rejected. Years 0 to 99 pass so they can be
      // mapped to 1900 or 2000 below, and years 1000 to 9999 are used as given.
      if (year > 9999 ||
          (year >= 100  && year < 1000)) {
        result.addValue(
          ValueFactory.instance().createErrorValue("#NUM!"));
        return result;
      }

      // Two-digit years pivot at 25: 0 to 24 become 2000 to 2024, and 25 to 99 become 1925 to
      // 1999.
      if (year < 25) {
        year += 2000;
      }
      else if (year < 100) {
        year += 1900;
      }

      // Months are brought into 1..12 by moving whole years. For example, month 0 becomes December
      // of the previous year, month 14 becomes February of the next year, and month -13 takes two
      // steps (-13 to -1 to 11) ending in November two years back.
      if (month < 1) {
        while (month < 1) {
          month += 12;
          year--;
        }
      }
      else if (month > 12) {
        while (month > 12) {
          month -= 12;
          year++;
        }
      }
      // The serial is taken for the first of the month and the day is added as day - 1. Day 1
      // keeps the first, day 0 lands one before it, and a day past the month's length runs on into
      // the following month.
      double number = com.dornelix.general.core.iapi.math.SubxDateTime.getDate(year, month, 1);

      number += (day - 1);
      
      result.addValue(ValueFactory.instance().createValue(number));
      return result;
    }

    public String getSampleMatrix() { return "DateTime"; }
  }

  /**
   * Returns the current date and time as a serial. It takes no arguments, and because it is an
   * AutoRecalcFunction that also disables result caching, it is evaluated afresh each time.
   */
  public static class Now extends AutoRecalcFunction {
    public String getDescription() { return cDescription; }

    static public final String cName = "now";

    public String getName() {
      return cName;
    }
    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime3");;
    /**
     * An empty parameter array declares that the function takes no arguments.
     */
    static final FunctionParameterType[] argumentTypes = 
      new FunctionParameterType[0];

    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }

    public FunctionParameterType[] getArgumentTypes() {
      return argumentTypes;
    }
    public QValueList evaluate(QValueList[]  argumentValues, QValueList result) {
      Date date = new Date();
      // The wall-clock milliseconds from java.util.Date are converted by the superclass into the
      // engine's serial form, so the fractional part carries the time of day.
      double excelDate = SubxDateTime.convertMillisToSytalinDate(date.getTime());
      result.addValue(ValueFactory.instance().createValue(excelDate));
      return result;
    }
    /**
     * Returning false keeps the engine from reusing an earlier result, since the value changes
     * with the clock.
     */
    public boolean canCacheResults() {
      return false;
    }
    public String getSampleMatrix() { return "DateTime"; }
  }

  public static class Today extends AutoRecalcFunction {
    public String getDescription() { return cDescription; }
    static public final String cName = "today";

    public String getName() {
      return cName;
    }
    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime6");
    static final FunctionParameterType[] argumentTypes = 
      new FunctionParameterType[0];

    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }

    public FunctionParameterType[] getArgumentTypes() {
      return argumentTypes;
    }
    public QValueList evaluate(QValueList[]  argumentValues, QValueList result) {
      Date date = new Date();
      double excelDate = SubxDateTime.convertMillisToSytalinDate(date.getTime());
      // Rounding the serial down drops the time-of-day fraction, so the result stays the same for
      // the whole day.
      excelDate = com.dornelix.general.core.iapi.math.SubxMath.roundDown(excelDate);
      result.addValue(ValueFactory.instance().createValue(excelDate));
      return result;
    }
    public String getSampleMatrix() { return "DateTime"; }
  }

  public static class DateValue extends UnaryFunction {
    public String getDescription() { return cDescription; }
    /**
     * Stays null until register runs, and op passes it straight to the date parser.
     */
    private Locale locale;
    static public final String cName = "datevalue";
     public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime9");;
    /**
     * Parses a text argument into a date serial using the model's locale. Non-text input,
     * unparseable text and any exception thrown by the parser all end in #VALUE!.
     */
    protected QValue op(QValue value) {
      if (value.isString()) {
        String str = value.getStringRepresentation();
        // strip a leading apostrophe
        if (str.length() > 2 && str.charAt(0) == '\'') {
          // Only strings longer than two characters lose the apostrophe, so a two-character string
          // such as an apostrophe followed by one digit reaches the parser unchanged.
          str = str.substring(1);
        }

        try {

          // A new parser is built on each call, so a locale picked up by a later register call is
          // honoured.
          com.dornelix.general.core.iapi.numberformat.DateFormatParser dateParser = new com.dornelix.general.core.iapi.numberformat.DateFormatParser(locale);
          com.dornelix.general.core.iapi.numberformat.InputParser.NumberFormatPair nfInfo =
          dateParser.parseDateTime(str,true,false);
          // A null result means the text was not recognized as a date. Control then falls through
          // to the #VALUE! return below.
          if (nfInfo != null) {
            return ValueFactory.instance().createValue(nfInfo.number);
          }
        }
        catch (Exception e) {

        }
      }
      // Reached for non-string input, for text the parser rejects, and after the catch block
      // swallows a parser exception.
      return ValueFactory.instance().createErrorValue("#VALUE!");
    }

 /**
  * Must run before op is called: it registers with the formula through the superclass and then
  * stores the model's locale for parsing.
  */
 public void register(com.sytalin.engine.api.QExpressionContext formula) {
   super.register(formula);
    locale =
      formula.getModel().getLocale();
 }

    public String getName() {
      return cName;
    }

    public String[] getArgumentNames() { return FunctionConstants.datevaleuArgDescription; }

    public String getSampleMatrix() { return "Text Conversion"; }
  }

  public static class TimeValue extends UnaryFunction {
    public String getDescription() { return cDescription; }
     public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime12");;
    private Locale locale;
    static public final String cName = "timevalue";

    /**
     * Parses text into a time serial with the model's locale. Unlike DateValue, it does not catch
     * exceptions from the parser, so they propagate to the caller instead of becoming #VALUE!.
     */
    protected QValue op(QValue value) {
      if (value.isString()) {
        String str = value.getStringRepresentation();
        // strip a leading apostrophe
        if (str.length() > 2 && str.charAt(0) == '\'') {
          str = str.substring(1);
        }

        // Same parser and apostrophe handling as DateValue, but the two flag arguments are passed
        // in the opposite order.
        com.dornelix.general.core.iapi.numberformat.DateFormatParser dateParser = new com.dornelix.general.core.iapi.numberformat.DateFormatParser(locale);
        com.dornelix.general.core.iapi.numberformat.InputParser.NumberFormatPair nfInfo =
          dateParser.parseDateTime(str, false, true);
        if (nfInfo != null) {
          return ValueFactory.instance().createValue(nfInfo.number);
        }
      }
      return ValueFactory.instance().createErrorValue("#VALUE!");
    }

    public void register(com.sytalin.engine.api.QExpressionContext formula) {
      super.register(formula);
      // Fills the locale that op passes to the parser, so this has to run before the first
      // evaluation.
      locale = formula.getModel().getLocale();
    }

    public String getName() {
      return cName;
    }
    public String[] getArgumentNames() { return FunctionConstants.timevaleuArgDescription; }
    public String getSampleMatrix() { return "Text Conversion"; }
  }

  /**
   * Time function.
   */
  static public class SubxTime extends Function {

    public String getDescription() {
      return cDescription;
    }
    public String[] getArgumentNames() { return FunctionConstants.timeArgDescription; }

    static public final String cName = "time";

    public String getName() {
      return cName;
    }
    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime15");
    static final FunctionParameterType[] cArgumentTypes =
      new FunctionParameterType[] {
      FunctionParameterType.cValue,
      FunctionParameterType.cValue,
      FunctionParameterType.cValue
    };

    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }
    public FunctionParameterType[] getArgumentTypes() {
      return cArgumentTypes;
    }

    /**
     * Builds a time serial from hours, minutes and seconds. Overflowing or negative seconds and
     * minutes are carried into the next larger unit, hours wrap at 24, and only a net negative
     * hour count is an error.
     */
    public QValueList evaluate(
        QValueList argumentValues[], QValueList result) {

      QValue errval = this.errorInArguments(argumentValues);
      if (errval != null) {
        result.addValue(
          ValueFactory.instance().createValue(errval));
        return result;
      }

      // get hours, minutes and seconds
      QValue v1 = argumentValues[0].getFirstValue();
      QValue v2 = argumentValues[1].getFirstValue();
      QValue v3 = argumentValues[2].getFirstValue();
      if (v1.isString() || v2.isString() || v3.isString()) {

        result.addValue(
          ValueFactory.instance().createErrorValue("#VALUE!"));
        return result;
      }

      int hours, min, sec;
      // The casts truncate toward zero, so 1.9 hours counts as 1 hour.
      hours = (int)v1.getNumberValue();
      min = (int)v2.getNumberValue();
      sec = (int)v3.getNumberValue();

      // Seconds above 59 carry whole minutes. For example, 125 seconds add 2 minutes and leave 5
      // seconds.
      if (sec > 59) {
        min += sec / 60;
        sec = sec % 60;
      }
      else if (sec < 0) {
        // The +1 offset makes Java's truncating division and remainder borrow correctly. For -1
        // second, minutes drop by 1 and seconds become 59. For -60 seconds, minutes drop by 1 and
        // seconds become 0. For -61 seconds, minutes drop by 2 and seconds become 59.
        min += (sec + 1)/ 60 - 1;
        sec = 59 + ((sec + 1) % 60);
      }
      if (min > 59) {
        // Minutes above 59 carry into hours the same way, so 150 minutes add 2 hours and leave 30.
        hours += min / 60;
        min = min % 60;
      }
      else if (min < 0) {
        // Negative minutes borrow from hours with the same +1 technique, so -1 minute gives one
        // hour less and 59 minutes.
        hours += (min + 1)/ 60 - 1;
        min = 59 + ((min + 1) % 60);
      }

      if (hours > 23) {
        // Whole days are discarded, so 25 hours becomes 1 and 24 becomes 0.
        hours %= 24;
      }
      // A borrow can push hours below zero. For example, 0 hours with -1 minute becomes hour -1
      // and gives #NUM!, because times before midnight are not wrapped back.
      if (hours < 0) {

        result.addValue(
          ValueFactory.instance().createErrorValue("#NUM!"));
        return result;
      }
      double number = com.dornelix.general.core.iapi.math.SubxDateTime.getTime(hours, min, sec);
      result.addValue(ValueFactory.instance().createValue(number));
      return result;
    }

    public String getSampleMatrix() { return "DateTime"; }
  }


  public static class Day extends UnaryFunction {

    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime18");
    public String getDescription() { return cDescription; }
    public static final String cName = "day";

    /**
     * Text gives #VALUE! and a negative serial gives #NUM!; any other number is passed to the
     * superclass to extract the day of the month.
     */
    protected QValue op(QValue arg) {
      if (arg.isString()) {
        return ValueFactory.instance().createErrorValue("#VALUE!");
      }

      double number = arg.getNumberValue();

      if (number < 0) {
        return ValueFactory.instance().createErrorValue("#NUM!");
      }
      int day = com.dornelix.general.core.iapi.math.SubxDateTime.getDay(number);
      return ValueFactory.instance().createValue(day);
    }

    public String getName() {
      return cName;
    }
    public String[] getArgumentNames() { return FunctionConstants.dayArgDescription; }
    public String getSampleMatrix() { return "Extraction"; }
  }


  public static class Hour extends UnaryFunction {

    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime21");
    public String getDescription() { return cDescription; }
    public static final String cName = "hour";

    /**
     * Same guards as Day; the hour is taken from the serial's time-of-day part by the superclass.
     */
    protected QValue op(QValue arg) {
      if (arg.isString()) {
        return ValueFactory.instance().createErrorValue("#VALUE!");
      }

      double number = arg.getNumberValue();

      if (number < 0) {
        return ValueFactory.instance().createErrorValue("#NUM!");
      }
      int hour = com.dornelix.general.core.iapi.math.SubxDateTime.getHour(number);
      return ValueFactory.instance().createValue(hour);
    }

    public String getName() {
      return cName;
    }
    public String[] getArgumentNames() { return FunctionConstants.hourArgDescription; }
    public String getSampleMatrix() { return "Extraction"; }
  }


  public static class Minute extends UnaryFunction {

    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime24");
    public String getDescription() { return cDescription; }
    public static final String cName = "minute";

    /**
     * Same guards as Day, with the minute extracted by the superclass.
     */
    protected QValue op(QValue arg) {
      if (arg.isString()) {
        return ValueFactory.instance().createErrorValue("#VALUE!");
      }

      double number = arg.getNumberValue();

      if (number < 0) {
        return ValueFactory.instance().createErrorValue("#NUM!");
      }
      int minute = com.dornelix.general.core.iapi.math.SubxDateTime.getMinute(number);
      return ValueFactory.instance().createValue(minute);
    }

    public String getName() {
      return cName;
    }
    public String[] getArgumentNames() { return FunctionConstants.minuteArgDescription; }
    public String getSampleMatrix() { return "Extraction"; }
  }


  public static class Second extends UnaryFunction {

    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime27");
    public String getDescription() { return cDescription; }
    public static final String cName = "second";

    /**
     * Same guards as Day, with the second extracted by the superclass.
     */
    protected QValue op(QValue arg) {
      if (arg.isString()) {
        return ValueFactory.instance().createErrorValue("#VALUE!");
      }

      double number = arg.getNumberValue();

      if (number < 0) {
        return ValueFactory.instance().createErrorValue("#NUM!");
      }
      int second = com.dornelix.general.core.iapi.math.SubxDateTime.getSecond(number);
      return ValueFactory.instance().createValue(second);
    }

    public String getName() {
      return cName;
    }
    public String[] getArgumentNames() { return FunctionConstants.secondArgDescription; }
    public String getSampleMatrix() { return "Extraction"; }
  }


  public static class Year extends UnaryFunction {

    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime30");
    public String getDescription() { return cDescription; }
    public static final String cName = "year";

    /**
     * Same guards as Day; the calendar year of the serial comes from the superclass.
     */
    protected QValue op(QValue arg) {
      if (arg.isString()) {
        return ValueFactory.instance().createErrorValue("#VALUE!");
      }

      double number = arg.getNumberValue();

      if (number < 0) {
        return ValueFactory.instance().createErrorValue("#NUM!");
      }
      int year = com.dornelix.general.core.iapi.math.SubxDateTime.getYear(number);
      return ValueFactory.instance().createValue(year);
    }

    public String getName() {
      return cName;
    }
    public String[] getArgumentNames() { return FunctionConstants.yearArgDescription; }
    public String getSampleMatrix() { return "Extraction"; }
  }

  public static class Month extends UnaryFunction {

    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime33");
    public String getDescription() { return cDescription; }
    public static final String cName = "month";

    /**
     * Same guards as Day; the 1-based month of the serial comes from the superclass.
     */
    protected QValue op(QValue arg) {
      if (arg.isString()) {
        return ValueFactory.instance().createErrorValue("#VALUE!");
      }

      double number = arg.getNumberValue();

      if (number < 0) {
        return ValueFactory.instance().createErrorValue("#NUM!");
      }
      int month = com.dornelix.general.core.iapi.math.SubxDateTime.getMonth(number);
      return ValueFactory.instance().createValue(month);
    }

    public String getName() {
      return cName;
    }
    public String[] getArgumentNames() { return FunctionConstants.monthArgDescription; }
    public String getSampleMatrix() { return "Extraction"; }
  }

  public static class DayOfYear extends UnaryFunction {

    public static String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime36");
    public String getDescription() { return cDescription; }
    public static final String cName = "dayofyear";

    /**
     * Same guards as Day; the ordinal day within the year comes from the superclass.
     */
    protected QValue op(QValue arg) {
      if (arg.isString()) {
        return ValueFactory.instance().createErrorValue("#VALUE!");
      }

      double number = arg.getNumberValue();

      if (number < 0) {
        return ValueFactory.instance().createErrorValue("#NUM!");
      }
      int doy = com.dornelix.general.core.iapi.math.SubxDateTime.getDayOfYear(number);
      return ValueFactory.instance().createValue(doy);
    }

    public String getName() {
      return cName;
    }
    public String[] getArgumentNames() { return FunctionConstants.dayofyearArgDescription; }
    public String getSampleMatrix() { return "Extraction"; }
  }

  /**
    Returns the day of week, where:
      1 = sun ... 7 = sat
      
      day of week is 0 based and sunday based..

  */
  public static class WeekDay extends Function {

    /**
     * The date is required and the numbering type is optional.
     */
    static final FunctionParameterType[] cArgumentTypes = new FunctionParameterType[] {
      FunctionParameterType.cValue,
      FunctionParameterType.cOptionalValue
    };

    public FunctionParameterType[] getArgumentTypes() {
      return cArgumentTypes;
    }

    public QValueList evaluate(QValueList argumentValues[],
                               QValueList result) {
      QValue errval = this.errorInArguments(argumentValues);
      if (errval != null) {
        result.addValue(
          ValueFactory.instance().createValue(errval));
        return result;
      }
      QValue v1 = argumentValues[0].getFirstValue();
      QValue type;
      // A missing or empty second argument defaults the numbering type to 1.
      if (argumentValues[1].size() > 0 && !argumentValues[1].getFirstValue().isEmpty()) {
        type = argumentValues[1].getFirstValue();
      }
      else {
        type = ValueFactory.instance().createValue((double)1);
      }

      if (v1.isString() || type.isString()) {

        result.addValue(
          ValueFactory.instance().createErrorValue("#VALUE!"));
        return result;
      }
      double date = v1.getNumberValue();
      // Negative serials give #NUM!, matching the single-argument extractors.
      if (date < 0) {
        result.addValue(
          ValueFactory.instance().createErrorValue("#NUM!"));
        return result;
      }
      // The type is truncated, so 2.9 is treated as 2.
      int t = (int)type.getNumberValue();
      int dayOfWeek = DateTime.getDayOfWeek(date);

      // Each type shifts the superclass day-of-week value and wraps it. Type 1 leaves it as it is,
      // raising anything below 1 by 7. Type 2 subtracts 1 and wraps into 1..7, and type 3
      // subtracts 2 and wraps into 0..6. For a raw value of 1, types 1, 2 and 3 give 1, 7 and 6.
      if (t == 1) {
        // zero (sunday) through 6 (saturday)
        // result = 1 thru 7
        dayOfWeek = dayOfWeek - 1 + 1 ;
        if (dayOfWeek < 1) {
          dayOfWeek += 7;
        }
      }
      else if (t == 2) {
        // zero (monday) thru 6 (sunday)
        // result = 1 thru 7
        dayOfWeek = dayOfWeek - 2 + 1;
        if (dayOfWeek < 1) {
          dayOfWeek += 7;
        }
      }
      else if (t == 3) {
        // zero (monday) thru 6 (sunday)
        // result = 0 thru 6

        dayOfWeek-=2;
        if (dayOfWeek < 0) {
          dayOfWeek += 7;
        }
      }
      // Any type other than 1, 2 or 3 falls through every branch, and the unshifted superclass
      // value is returned.
      result.addValue(ValueFactory.instance().createValue(dayOfWeek));
      return result;
    }

    public String getName() { return cName; }
    public String getDescription() { return cDescription; }

    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }

    public String[] getArgumentNames() { return argNameArr; }
    public String[] getArgumentDocs() { return argDocArr; }

    public String getSampleMatrix() { return "Extraction"; }

    public static final String cName = "weekday";
    public static final String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime40");
    public static final String[] argNameArr =
    {com.sytalin.engine.internal.functions.Messages.getString("DateTime41"), com.sytalin.engine.internal.functions.Messages.getString("DateTime42")};
    public static final String[] argDocArr =
    {com.sytalin.engine.internal.functions.Messages.getString("DateTime43"), com.sytalin.engine.internal.functions.Messages.getString("DateTime44")};

  }

  public static class Days360 extends Function {

    /**
     * Start date, end date, and an optional flag that selects the European method.
     */
    static final FunctionParameterType[] cArgumentTypes = new FunctionParameterType[] {
      FunctionParameterType.cValue,
      FunctionParameterType.cValue,
      FunctionParameterType.cOptionalValue
    };

    public FunctionParameterType[] getArgumentTypes() {
      return cArgumentTypes;
    }

    public QValueList evaluate(QValueList argumentValues[],
                               QValueList result) {
      QValue errval = this.errorInArguments(argumentValues);
      if (errval != null) {
        result.addValue(
          ValueFactory.instance().createValue(errval));
        return result;
      }
      QValue v1 = argumentValues[0].getFirstValue();
      QValue v2 = argumentValues[1].getFirstValue();
      boolean useEuroMethod = false;
      // A missing or empty third argument leaves the US method in use. Otherwise the argument's
      // boolean value decides.
      if (argumentValues[2].size() > 0 && !argumentValues[2].getFirstValue().isEmpty()) {
        useEuroMethod = argumentValues[2].getFirstValue().getBooleanValue();
      }

      if (v1.isString() || v2.isString()) {
        result.addValue(
          ValueFactory.instance().createErrorValue("#VALUE!"));
        return result;
      }

      double start = v1.getNumberValue();
      double end = v2.getNumberValue();

      // Either date being negative gives #NUM!.
      if (start < 0 || end < 0) {
        result.addValue(
          ValueFactory.instance().createErrorValue("#NUM!"));
        return result;
      }
      // The day numbers are read before any adjustment, so the branches below decide from the
      // original days even though they move the serials.
      int sday = DateTime.getDay(start);
      int eday = DateTime.getDay(end);

      // Moving a serial back one day turns day 31 into day 30 of the same month, because every
      // 31-day month also has a 30th.
      if (useEuroMethod) {
        // if month of day is 31, change to 30
        // use difference of begin and end
        if (sday == 31) {
          start = start - 1;
        }
        if (eday == 31) {
          end = end - 1;
        }
      }
      else {
        // America method
        if (eday == 31) {
          // When the end falls on the 31st and the start is before the 30th, the end moves forward
          // one day to the 1st of the next month. Otherwise it moves back to the 30th.
          if (sday < 30) {
            end = end + 1;
          }
          else {
            end = end - 1;
          }
        }
        if (sday == 31) {
          start = start - 1;
        }
      }


      // The adjusted serials are compared as 30-day months. US example: from Jan 15 to Mar 31, the
      // end becomes Apr 1, giving 3 months times 30 = 90 plus (1 - 15), which is 76. A start after
      // the end gives a negative count.
      int yearDiff = DateTime.getYear(end) - DateTime.getYear(start);
      int mdiff = yearDiff * 12;
      mdiff += (DateTime.getMonth(end) - DateTime.getMonth(start));
      int result360 = mdiff * 30;
      result360 += (DateTime.getDay(end) - DateTime.getDay(start));

      result.addValue(ValueFactory.instance().createValue(result360));
      return result;
    }

    public String getName() { return cName; }
    public String getDescription() { return cDescription; }

    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }

    public String[] getArgumentNames() { return argNameArr; }
    public String[] getArgumentDocs() { return argDocArr; }

    public String getSampleMatrix() { return "Days360"; }


    public static final String cName = "days360";    
    public static final String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime47");
    public static final String[] argNameArr =
    {com.sytalin.engine.internal.functions.Messages.getString("DateTime48"), com.sytalin.engine.internal.functions.Messages.getString("DateTime49"), com.sytalin.engine.internal.functions.Messages.getString("DateTime50")};
    public static final String[] argDocArr =
    {com.sytalin.engine.internal.functions.Messages.getString("DateTime51"), com.sytalin.engine.internal.functions.Messages.getString("DateTime52"), com.sytalin.engine.internal.functions.Messages.getString("DateTime53")};

  }

  public static class EDate extends BinaryFunction {

    public String getName() { return cName; }
    public static final String cName = "edate";

    public String getDescription() { return cDescription; }
    public static final String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime_EDateDescription");

    public String[] getArgumentNames() { return argNameArr; }
    public static final String[] argNameArr =
      { com.sytalin.engine.internal.functions.Messages.getString("DateTime_EDateStartDate")
      , com.sytalin.engine.internal.functions.Messages.getString("DateTime_EDateMonths")
      };

    /**
     * Shifts a date by whole months and keeps the day of the month, reduced to the last day of the
     * target month where needed.
     */
    public QValue op(QValue value1, QValue value2) {
        if (value1.isString() || value2.isString()) {
            return ValueFactory.instance().createErrorValue("#VALUE!");
        }
      
        double date = value1.getNumberValue();
        if(date < 0) {
            return ValueFactory.instance().createErrorValue("#NUM!");
        }
      
        // Math.round rounds half up, so 1.5 months becomes 2 and -1.5 becomes -1.
        int months = (int)Math.round(value2.getNumberValue());
        // Java's remainder can be zero or negative, so results below 1 are raised by 12. For
        // example, January with -1 month gives 0, which becomes 12.
        int month = (DateTime.getMonth(date) + months) % 12;
        if(month < 1) {
            month += 12;
        }
        // Math.floor rather than truncation makes negative shifts borrow a year. January of year Y
        // shifted by -1 gives Y + floor(-1/12) = Y - 1, and November shifted by 3 gives Y +
        // floor(13/12) = Y + 1.
        int year = (int)Math.floor(DateTime.getYear(date) + (DateTime.getMonth(date) + months - 1.0)/12.0);
        // Clamps the day to the target month, so Jan 31 shifted by 1 month in a non-leap year
        // becomes Feb 28.
        int day = Math.min(DateTime.getDay(date), DateTime.daysInMonth(month, year));
        return ValueFactory.instance().createNumberValue(DateTime.getDate(year, month, day));        
    }
  }

  public static class EOMonth extends BinaryFunction {

    public String getName() { return cName; }
    public static final String cName = "eomonth";

    public String getDescription() { return cDescription; }
    public static final String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime_EOMonthDescription");

    public String[] getArgumentNames() { return argNameArr; }
    public static final String[] argNameArr =
      { com.sytalin.engine.internal.functions.Messages.getString("DateTime_EOMonthStartDate")
      , com.sytalin.engine.internal.functions.Messages.getString("DateTime_EOMonthMonths")
      };

    /**
     * Same month and year shift as EDate, but the result is always the last day of the target
     * month. For example, Jan 15, 2024 shifted by 1 month gives Feb 29, 2024.
     */
    public QValue op(QValue value1, QValue value2) {
        if (value1.isString() || value2.isString()) {
            return ValueFactory.instance().createErrorValue("#VALUE!");
        }
      
        double date = value1.getNumberValue();
        if(date < 0) {
            return ValueFactory.instance().createErrorValue("#NUM!");
        }
      
        int months = (int)Math.round(value2.getNumberValue());
        int month = (DateTime.getMonth(date) + months) % 12;
        if(month < 1) {
            month += 12;
        }
        int year = (int)Math.floor(DateTime.getYear(date) + (DateTime.getMonth(date) + months - 1.0)/12.0);
        // The start date's day is ignored; only the target month's length is used.
        int day = DateTime.daysInMonth(month, year);
        return ValueFactory.instance().createNumberValue(DateTime.getDate(year, month, day));        
    }
  }

  /**
   * DateDif function.
   */
  static public class DateDif extends Function {

    public String getDescription() { return cDescription; }
    public String[] getArgumentNames() { return argNameArr; }

    static public final String cName = "datedif";
    public String getName() { return cName; }

    public static final String cDescription = com.sytalin.engine.internal.functions.Messages.getString("DateTime_DateDifDescription");
    public static final String[] argNameArr =
	    { com.sytalin.engine.internal.functions.Messages.getString("DateTime_DateDifDate1")
      , com.sytalin.engine.internal.functions.Messages.getString("DateTime_DateDifDate2")
      , com.sytalin.engine.internal.functions.Messages.getString("DateTime_DateDifIntervalString")
      };

    static final FunctionParameterType[] cArgumentTypes =
      new FunctionParameterType[] {
	      FunctionParameterType.cValue,
	      FunctionParameterType.cValue,
      	FunctionParameterType.cValue
      };

    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }
    
    public FunctionParameterType[] getArgumentTypes() {
      return cArgumentTypes;
    }

    /**
     * Computes the difference between two dates in the unit named by the third argument, which is
     * matched case-insensitively against m, d, y, ym, yd and md. The dates are ordered first, so
     * the earlier one always serves as date1.
     */
    public QValueList evaluate(
	      QValueList argumentValues[], QValueList result) {

		    QValue errval = this.errorInArguments(argumentValues);
		    if (errval != null) {
          result.addValue(ValueFactory.instance().createValue(errval));
          return result;
		    }
        // This check is stricter than the other functions: the dates must be numbers and the
        // interval must be a string, and anything else gives #VALUE!.
        if( !argumentValues[0].getFirstValue().isNumber() ||
            !argumentValues[1].getFirstValue().isNumber() ||
            !argumentValues[2].getFirstValue().isString()) {
            result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
            return result;
        }
		    double date1 = argumentValues[0].getFirstValue().getNumberValue();
		    double date2 = argumentValues[1].getFirstValue().getNumberValue();
		    // Negative dates give #VALUE! here, not the #NUM! used elsewhere in this class.
		    if (date1 < 0 || date2 < 0) {
            result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
            return result;
        }
        String interval = argumentValues[2].getFirstValue().getStringValue();

        // swap date1 and date2 if date1 > date2
        if (date2 < date1)
        {
          // Swapping keeps date1 no later than date2, so each branch can count forward.
          double temp = date1;
          date1 = date2;
          date2 = temp;
        }

        // Each calculation below works on these calendar parts rather than on the serials
        // directly.
        int year1 = DateTime.getYear(date1);
        int year2 = DateTime.getYear(date2);
        int month1 = DateTime.getMonth(date1);
        int month2 = DateTime.getMonth(date2);
        int day1 = DateTime.getDay(date1);
        int day2 = DateTime.getDay(date2);
        
        int r = 0;
        
        if (interval.equalsIgnoreCase("m")) {
            // Complete months: an unfinished last month is not counted. For example, Jan 31 to Mar
            // 15 of the same year gives 2 - 1 = 1.
            r = (year2-year1)*12+month2-month1-(day2 < day1 ? 1 : 0);
        } else if (interval.equalsIgnoreCase("d")) {
            // Counts days by summing the full lengths of year1 through year2, then removing the
            // days before date1 in year1 and the days after date2 in year2. For example, Jan 1 to
            // Jan 31, 2023 gives 365 - 1 - 365 + 31 = 30.
            int i;
            for (i = year1; i <= year2; i++) {
                r += isLeapYear(i) ? 366 : 365;
            }
            for (i = 1; i < month1; i++) {
                r -= daysInMonth(i, year1);
            }
            r -= day1;
            for (i = month2; i <= 12; i++) {
                r -= daysInMonth(i, year2);
            }
            r += day2;
        } else if (interval.equalsIgnoreCase("y")) {
            // Complete years: a year is not counted until the month and day of date1 are reached
            // again. For example, 2020-03-15 to 2023-03-14 gives 3 - 1 = 2.
            r = year2-year1-(month1 > month2 || (month1 == month2 && day1 > day2) ? 1 : 0);
        } else if (interval.equalsIgnoreCase("ym")) {
            // Complete months with the years ignored, wrapped into 0..11. For example, Nov 20 to
            // the following Feb 10 gives 2 - 11 - 1 = -10, plus 12, which is 2.
            r = month2-month1-(day2 < day1 ? 1 : 0);
            if(r < 0) {
                r += 12;
            }
        } else if (interval.equalsIgnoreCase("yd")) {
            // Walks month lengths from month1 in year1 until it reaches month2, then adds day2 -
            // day1. If the months match but day2 is earlier, one month is added before the walk so
            // that it goes round a full year. February's length comes from the year the walk has
            // reached. For example, Mar 20, 2023 to Mar 10, 2024 sums 366 and then adds 10 - 20,
            // giving 356.
            int y = year1;
            int m = month1;
            if (m == month2 && day2 < day1) {
                r += daysInMonth(m, y);
                m++;
                if (m == 13) {
                    y++;
                    m = 1;
                }
            }
            while (m != month2) {
                r += daysInMonth(m, y);
                m++;
                if (m == 13) {
                    y++;
                    m = 1;
                }
            }
            r -= day1;
            r += day2;
        } else if (interval.equalsIgnoreCase("md")) {
            // Days with months and years ignored. A negative difference borrows the length of the
            // month before month2, with January borrowing December of the previous year. For
            // example, Jan 25 to Mar 5, 2024 gives 5 - 25 + 29 = 9.
            r = day2 - day1;
            if (r < 0) {
               int m = month2 - 1;
               int y = year2;
               if (m < 1) {
                   m = 12;
                   y--;
               }
               r += daysInMonth(m, y);
            }
         } else {
            // An interval string that matches none of the six units gives #VALUE!.
            result.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
            return result;
        }
        result.addValue(ValueFactory.instance().createNumberValue(r));
        return result;
     }
  }
}
