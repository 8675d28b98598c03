/*
 * Packs a date into one int: year, zero-based month, zero-based day of month and day of week (0 is
 * Sunday) each sit in a fixed bit field, and shift-and-mask accessors read them back. Factories
 * build the packed form from parts, a Date or a Calendar, and compute the weekday when it is not
 * given. Static helpers build and describe bit masks that mask() uses to drop fields. The packed
 * int is the only value written to XML.
 */
package com.dornelix.columnstore.api;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SimpleDate implements Comparable<SimpleDate>, IXMLable
{
	/**
	 * Bit layout from low to high: weekday in bits 0-2, day in bits 3-7, month in bits 8-11, year
	 * in bits 12-23, so a year runs from 0 to 4095.
	 */
	private static final int cYearShift = 12;
	private static final int cYearMask = ((1 << cYearShift)-1);
	private static final int cMonthShift = 8;
	private static final int cMonthMask = ((1 << 4)-1);
	private static final int cDayShift = 3;
	private static final int cDayMask = ((1 << 5)-1);
	private static final int cDayOfWeekShift = 0;
	private static final int cDayOfWeekMask = ((1 << 3)-1);
	
	/**
	 * ORs in the whole field mask for each chosen part; for example, year and month alone give
	 * 0xFFF000 | 0xF00 = 0xFFFF00.
	 */
	public static int createMaskToInclude(boolean year, boolean month, boolean day, boolean dayofweek)
	{
		int mask = 0;
		
		if (year)
			mask |= cYearMask << cYearShift;
		if (month)
			mask |= cMonthMask << cMonthShift;
		if (day)
			mask |= cDayMask << cDayShift;
		if (dayofweek)
			mask |= cDayOfWeekMask ;
		
		return mask;
	}
	
	/**
	 * Returns true only when all twelve year bits are set, so a mask that covers part of the field
	 * returns false.
	 */
	public static boolean isYear(int mask)
	{
		if ( ((mask >> cYearShift) & cYearMask) == cYearMask)
			return true;
		return false;
	}

	/**
	 * Names each fully covered field in year, month, day, weekday order, separated by commas; a
	 * zero mask names none.
	 */
	public static String getMaskDescription(int mask)
	{
		StringBuilder buffer = new StringBuilder();
		
		if (isYear(mask))
			buffer.append("YEAR");
		if (isMonth(mask))
		{
			if (buffer.length() > 0)
				buffer.append(",");
			buffer.append("MONTH");
		}
		if (isDay(mask))
		{
			if (buffer.length() > 0)
				buffer.append(",");
			buffer.append("DAY");
		}
		if (isDayOfWeek(mask))
		{
			if (buffer.length() > 0)
				buffer.append(",");
			buffer.append("DOW");
		}
		
		return buffer.toString();
	}
	
	public static boolean isDayOfWeek(int mask)
	{
		if ( ((mask >> cDayOfWeekShift) & cDayOfWeekMask) == cDayOfWeekMask)
			return true;
		return false;
	}
	
	public static boolean isDay(int mask)
	{
		if ( ((mask >> cDayShift) & cDayMask) == cDayMask)
			return true;
		return false;
	}
	
	public static boolean isMonth(int mask)
	{
		if ( ((mask >> cMonthShift) & cMonthMask) == cMonthMask)
			return true;
		return false;
	}

	// day of the week is computed here
	public static SimpleDate create(int year, int month, int day)
	{
		//  a = floor((14-O)/12)
		int a = (14-(month+1))/12;
		//  y = Y - a
		int y = year - a;
		//  m = O + 12a - 2
		int m = (month+1)+12*a-2;
		//  D = (k + y + floor(y/4) - floor(y/100) + floor(y/400) + floor((31*m)/12)) mod 7.
		int d = (day+1 + y + y/4 - y/100 + y/400 + (31*m)/12) % 7;
		
		// Worked example for 2024-01-01, passed as month 0 and day 0: a=1, y=2023, m=11,
		// d=(1+2023+505-20+5+28)%7=1, which is Monday.
		return create(year,month,day, d);
	}
	
	public static SimpleDate create(int year, int month, int day, int dow)
	{
		return create(getPackedRepresentation(year, month, day, dow));
	}
	
	/**
	 * Each part is cut to its field width before the shift, so month 16 wraps to 0; 2024-01-01, a
	 * Monday, packs to 2024*4096+1 = 8290305.
	 */
	public static int getPackedRepresentation(int year, int month, int day, int dow)
	{
	    return  ( (year & cYearMask) << cYearShift) |
	            ( (month & cMonthMask) << cMonthShift) |
	            ( (day & cDayMask) << cDayShift) |
	            ( (dow & cDayOfWeekMask) << cDayOfWeekShift) ;
	}
	
	public static SimpleDate create(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return create(cal);
	}
	
	/**
	 * Shifts Calendar's zero-based month in directly and turns the one-based day and weekday into
	 * zero-based ones, without masking them.
	 */
	public static SimpleDate create(Calendar calendar)
	{
		return create( (calendar.get(Calendar.YEAR) << cYearShift) |
	        (calendar.get(Calendar.MONTH) << cMonthShift) |
	        ((calendar.get(Calendar.DAY_OF_MONTH)-1) << cDayShift) |
	        ((calendar.get(Calendar.DAY_OF_WEEK)-1) << cDayOfWeekShift) );
	}
	
	public static SimpleDate create(int value)
	{
		return new SimpleDate(value);
	}

	protected int value;
	
	public static final IFactory<SimpleDate> cFactory = GenericFactory.create(SimpleDate.class);
	
	public SimpleDate()
	{
	}
	
	private SimpleDate(int value)
	{
		this.value = value;
	}
	
	public static int getYear(int value)
	{
		return (value >> cYearShift) & cYearMask;
	}
	
	public int getYear()
	{
		return getYear(value);
	}

	public static int getMonth(int value)
	{
		return (value >> cMonthShift) & cMonthMask;
	}
	
	public int getMonth()
	{
		return getMonth(value);
	}

	public static int getDay(int value)
	{
		return (value >> cDayShift) & cDayMask;
	}
	
	public int getDay()
	{
		return getDay(value);
	}

	public static int getDayOfWeek(int value)
	{
		return (value >> cDayOfWeekShift) & cDayOfWeekMask;
	}
	
	public int getDayOfWeek()
	{
		return getDayOfWeek(value);
	}
	
	/**
	 * Sets only year, month and day, so the calendar keeps its own time of day and the stored
	 * weekday is not used.
	 */
	public void set(Calendar calendar)
	{
		// the stored day is zero-based
		calendar.set(getYear(), getMonth(), getDay()+1);
	}
	
	public int get()
	{
		return value;
	}
	
	@Override
	public int compareTo(SimpleDate o) 
	{
		// Larger units sit in higher bits, so subtracting packed values orders dates by year, then
		// month, then day; the weekday bits only split otherwise equal dates.
		return value - o.value;
	}
	
	/**
	 * Clears every bit outside mask and returns a new date; with the year-and-month mask, any two
	 * days of one month compare equal and hash the same.
	 */
	public SimpleDate mask(int mask)
	{
		return new SimpleDate(value & mask);
	}
	
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + value;
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleDate other = (SimpleDate) obj;
		if (value != other.value)
			return false;
		return true;
	}
	
	public String toString()
	{
		// Adds one to the stored month and day, so 8290305 prints as 2024-1-1, without zero
		// padding.
		return new StringBuilder(String.valueOf(getYear())).append("-").append(getMonth()+1).append("-").append(getDay()+1).toString();
	}
	
	/**
	 * A new Calendar starts at the current instant and only its date fields are replaced, so the
	 * Date keeps the current time of day.
	 */
	public Date toDate()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(getYear(), getMonth(), getDay()+1);
		return calendar.getTime();
	}

	static private XMLTag cValueTag;

	static
	{
		cValueTag = new XMLIntegerTag("value");	
	}
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(cValueTag);
		return tags;
	}

	/**
	 * Compares by identity with the single static tag; any other tag instance throws
	 * InvalidTagException.
	 */
	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cValueTag)
			return value;
		throw new InvalidTagException(this, tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) 
	{
		if (tag == cValueTag)
			this.value = (Integer) value;
		else
			throw new InvalidTagException(this, tag);
	}

}
