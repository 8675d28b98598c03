/*
 * Builds a string key from a chosen subset of a datetime's fields, so values that agree on those
 * fields compare and group as equal. The constructor turns eight flags into a bit mask.
 * generateKey renders the key, and parse turns a key back into a SimpleDateTime. The generated
 * query Java calls generateKey on the target both inline and inside the grouping function. getMin
 * and getMax are the keys of the target's own bounds.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.SimpleDateTime;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XDateTimeFields;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.api.numberformat.LocaleResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class DateTimeFields extends ScalarExpression implements XDateTimeFields {
	
	/**
	 * One bit per field; the is* tests and the constructor rely on each mask having a distinct
	 * bit.
	 */
	public static int sYearMask = 1;
	public static int sMonthMask = 2;
	public static int sDayMask = 4;
	public static int sDowMask = 8;
	public static int sHourMask = 16;
	public static int sMinMask = 32;
	public static int sSecMask = 64;
	public static int sMillisMask = 128;


	static boolean isYear(int mask) {
		return (mask & sYearMask) != 0;
	}
	static boolean isMonth(int mask) {
		return (mask & sMonthMask) != 0;
	}
	static boolean isDay(int mask) {
		return (mask & sDayMask) != 0;
	}
	static boolean isDayOfWeek(int mask) {
		return (mask & sDowMask) != 0;
	}
	static boolean isHour(int mask) {
		return (mask & sHourMask) != 0;
	}
	static boolean isMinute(int mask) {
		return (mask & sMinMask) != 0;
	}
	static boolean isSecond(int mask) {
		return (mask & sSecMask) != 0;
	}
	static boolean isMillisecond(int mask) {
		return (mask & sMillisMask) != 0;
	}

	// key layout: year|month|day|dow|hour|min|sec|msec, "*" for fields not in the mask
	public static String generateKey(SimpleDateTime datetime, int comparisonMask) {	
		// A null datetime gives a null key rather than a string of stars.
		if (datetime == null) {
			return null;
		}
		List<String> list = new ArrayList<>();
		list.add(isYear(comparisonMask) ? Integer.toString(datetime.getYear()) : "*");
		// Zero padding keeps each position a fixed width: mask 3 with month 5 gives the year, then
		// "05", then six stars.
		list.add(isMonth(comparisonMask) ? String.format("%02d", datetime.getMonth()) : "*");
		list.add(isDay(comparisonMask) ? String.format("%02d", datetime.getDay()) : "*");
		// Day of week is written without padding.
		list.add(isDayOfWeek(comparisonMask) ? Integer.toString(datetime.getDayOfWeek()) : "*");
		list.add(isHour(comparisonMask) ? String.format("%02d", datetime.getHour()) : "*");
		list.add(isMinute(comparisonMask) ? String.format("%02d", datetime.getMinute()) : "*");
		list.add(isSecond(comparisonMask) ? String.format("%02d", datetime.getSecond()) : "*");
		list.add(isMillisecond(comparisonMask) ? String.format("%03d", datetime.getMillisecond()) : "*");
		// Joined with "|", which parse splits on, so the eight positions line up with the Calendar
		// fields set there.
		return list.stream().collect(Collectors.joining("|"));
		
	}	
	
	public static SimpleDateTime parse(String key) {
		// A null key throws NullPointerException. A key with fewer than eight parts throws
		// ArrayIndexOutOfBoundsException at the first missing position.
		String[] values = key.split("[|]");
		Calendar calendar = new GregorianCalendar(LocaleResolver.unassessedFormatDefault());
		// clear resets every field, so positions marked "*" take Calendar's defaults instead of
		// the current time.
		calendar.clear();
		setIfPresent(values[0], calendar, Calendar.YEAR);
		setIfPresent(values[1], calendar, Calendar.MONTH);
		setIfPresent(values[2], calendar, Calendar.DATE);
		setIfPresent(values[3], calendar, Calendar.DAY_OF_WEEK);
		setIfPresent(values[4], calendar, Calendar.HOUR_OF_DAY);
		setIfPresent(values[5], calendar, Calendar.MINUTE);
		setIfPresent(values[6], calendar, Calendar.SECOND);
		setIfPresent(values[7], calendar, Calendar.MILLISECOND);
		return SimpleDateTime.create(calendar.getTimeInMillis());

	}
	
	private static void setIfPresent(String string, Calendar calendar, int field) {
		// Stars are skipped, and text that is not an integer is silently ignored, leaving that
		// field unset.
		if (!Objects.equals(string, "*")) {
			try {
				int value = Integer.parseInt(string);
				calendar.set(field, value);
			}
			catch (NumberFormatException e) {}
		}
		
	}

    private Expression target;
    private int compMask;

    public DateTimeFields(XExpression target, boolean year, boolean month, boolean day, boolean dayofweek, boolean hour, boolean min, boolean sec, boolean millis) {
        super();
        this.target = (Expression) target;
        // Each flag adds its own bit, so the sum equals a bitwise OR: year and day give 1 + 4 = 5.
        compMask = (year ? sYearMask : 0);
        compMask += (month ? sMonthMask : 0);
        compMask += (day ? sDayMask : 0);
        compMask += (dayofweek ? sDowMask : 0);
        compMask += (hour ? sHourMask : 0);
        compMask += (min ? sMinMask : 0);
        compMask += (sec ? sSecMask : 0);
        compMask += (millis ? sMillisMask : 0);
    }

    public int getCardinality() {
        // Always 0, whatever the mask.
        return 0;
    }

    public Object getMin() {
        return generateKey( (SimpleDateTime) target.getMin(), compMask);
    }
    
    public Object getMax() {
        return generateKey( (SimpleDateTime) target.getMax(), compMask);
    }

	@Override
	public ColumnType getType() {
		return ColumnType.String;
	}

	@Override
	public XExpression getTarget() {
		return target;
	}

	@Override
	protected String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
        StringBuilder expr = new StringBuilder();
        // The mask is written into the generated call as a decimal literal, so year and day give
        // generateKey(<target>, 5).
        expr.append(getClass().getName());
        expr.append(".generateKey(");
        expr.append(target.getExpressionJava(generator, aggregationAllowed));
        expr.append(", ");
        expr.append(String.valueOf(compMask));
        expr.append(")");
		return expr.toString();
	}

	@Override
	public void generateGrouping(GroupingGenerator generator, String resultExpression, boolean summarize) {
        StringBuilder fGen = new StringBuilder();
        fGen.append("(");
        fGen.append(SimpleDateTime.class.getName());
        fGen.append(" dt){ return ");
        fGen.append(getClass().getName());
        fGen.append(".generateKey(");
        fGen.append("dt, ");
        fGen.append(compMask);
        fGen.append(");}");        	
        // Defines a String-returning helper around generateKey and groups by its key. The mapping
        // is the result expression unchanged, since the key itself is the output value.
        String f = generator.defineFunction(String.class.getName(), fGen.toString());
        String java = f + "( " + target.getExpressionJava(generator, false) + ")";
        String mapping = resultExpression;
        generator.appendGroupingStatement(this, java, mapping, summarize, false);
	}

	@Override
	public boolean hasAggregation() {
		return target.hasAggregation();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// compMask and target are the only state, so they alone feed hashCode and equals.
		result = prime * result + compMask;
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DateTimeFields other = (DateTimeFields) obj;
		if (compMask != other.compMask)
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}
	
	public String toString() {
		// Mask 5 prints EXTRACT(YEAR,DAY FROM <target>).
		return "EXTRACT(" + getMaskDescription(compMask) + " FROM " + target.toString() + ")";
	}
	static String getMaskDescription(int comparisonMask) {
		// Names follow bit order, and a comma goes before every name but the first, so an empty
		// mask yields an empty string.
		StringBuilder buffer = new StringBuilder();
		if (isYear(comparisonMask)) {
			buffer.append("YEAR");
		}
		if (isMonth(comparisonMask)) {
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append("MONTH");
		}
		if (isDay(comparisonMask)) {
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append("DAY");
		}
		if (isDayOfWeek(comparisonMask)) {
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append("DOW");
		}
		if (isHour(comparisonMask)) {
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append("HOUR");
		}
		if (isMinute(comparisonMask)) {
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append("MINUTE");
		}
		if (isSecond(comparisonMask)) {
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append("SECOND");
		}
		if (isMillisecond(comparisonMask)) {
			if (buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append("MILLISECOND");
		}
		return buffer.toString();
	}



}
