/*
 * Wraps a millisecond timestamp and derives calendar fields from it through a Calendar that is
 * built lazily and cached. Ordering, hashing and equality all use the raw long alone. XML
 * persistence goes through one long tag, and setting that tag also drops the cached Calendar so
 * the field getters recompute. toString builds a year-month-day hour:minute:second text from those
 * fields, with an optional millisecond part.
 */
package com.dornelix.columnstore.api;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SimpleDateTime extends AbstractXMLable implements Comparable<SimpleDateTime>
{
	/**
	 * Factory that Plugin.start registers with the XML registry for this type.
	 */
	public static final IFactory<SimpleDateTime> cFactory = GenericFactory.create(SimpleDateTime.class);
	
	public static SimpleDateTime create(Date date)
	{
		// Only the millisecond instant is kept, and a null date throws NullPointerException here.
		return create(date.getTime());
	}
	
	public static SimpleDateTime create(long time)
	{
		return new SimpleDateTime(time);
	}
	
	/**
	 * Leaves value at 0 until setXMLTagValue fills it in.
	 */
	public SimpleDateTime()
	{
		
	}
	
	protected SimpleDateTime(long time)
	{
		value = time;
	}
	
	/**
	 * Cached Calendar for value; null means it has not been built yet, and it must be reset
	 * whenever value changes.
	 */
	private Calendar calendar;
	private long value;
	
	/**
	 * Built lazily on first field access and reused until value is set again.
	 */
	private Calendar getCalendar()
	{
		if (calendar == null)
		{
			// All field getters read from this Calendar, so they follow its zone and locale rules
			// rather than plain UTC arithmetic on value.
			Calendar cal = Calendar.getInstance(LocaleResolver.unassessedFormatDefault());
			cal.setTimeInMillis(value);
			calendar = cal;
		}
		
		return calendar;
	}
	
	public long get()
	{
		return value;
	}
	
	public Date getDate()
	{
		// Returns a new object on every call, so callers can change it without touching this
		// instance.
		return new Timestamp(value);
	}
	
	public int getYear()
	{
		return getCalendar().get(Calendar.YEAR);
	}
	
	public int getMonth()
	{
		// Zero-based, as Calendar defines it: January is 0, which is why toString adds 1.
		return getCalendar().get(Calendar.MONTH);
	}
	
	public int getDay()
	{
		return getCalendar().get(Calendar.DAY_OF_MONTH);
	}
	
	public int getDayOfWeek()
	{
		// Uses Calendar numbering: Sunday is 1 through Saturday 7.
		return getCalendar().get(Calendar.DAY_OF_WEEK);
	}
	
	public int getHour()
	{
		// Uses the 24-hour clock, 0 to 23.
		return getCalendar().get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute()
	{
		return getCalendar().get(Calendar.MINUTE);
	}
	
	public int getSecond()
	{
		return getCalendar().get(Calendar.SECOND);
	}
	
	public int getMillisecond()
	{
		return getCalendar().get(Calendar.MILLISECOND);
	}

	@Override
	public int compareTo(SimpleDateTime o)
	{
		// Only the sign of the difference is returned, so the result is always -1, 0 or 1.
		long dif = value - o.value;
		return dif == 0 ? 0 : dif > 0 ? 1 : -1;
	}

	/**
	 * Shared tag instance; the getter and setter compare by identity, so this exact object must be
	 * passed.
	 */
	private static final XMLTag sValueTag = XMLTagFactory.createLongTag("value");
	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sValueTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
	{
		// The long is autoboxed to a Long, which matches the cast in setXMLTagValue.
		if (tag == sValueTag) return value;
		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
	{
		// Clearing calendar makes getCalendar rebuild from the new value; a value that is not a
		// Long throws ClassCastException.
		if (tag == sValueTag) { this.value = (Long)value; calendar = null; }
		else super.setXMLTagValue(tag, value);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the high 32 bits into the low ones, the same mix Long.hashCode uses, so equal
		// values always give equal hashes.
		result = prime * result + (int) (value ^ (value >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a base instance that
		// holds the same value.
		if (getClass() != obj.getClass())
			return false;
		SimpleDateTime other = (SimpleDateTime) obj;
		if (value != other.value)
			return false;
		return true;
	}
	
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append(prependZeros(getYear(), 4))
			.append('-')
			.append(prependZeros(getMonth()+1, 2))
			.append('-')
			.append(prependZeros(getDay(), 2));
		
		// The hour is not padded, so hour 9 prints as 9 while minute 5 prints as 05.
		b.append(' ')
			.append(getHour())
			.append(':')
			.append(prependZeros(getMinute(), 2))
			.append(':')
			.append(prependZeros(getSecond(), 2));
		
		// Milliseconds appear only when they are non-zero, as three digits: 40 ms prints as .040.
		if (getMillisecond() != 0)
			b.append('.')
				.append(prependZeros(getMillisecond(), 3));
		
		return b.toString();
	}
	
	/**
	 * Left-pads with zeros up to digits characters, and longer numbers are kept whole: 12345 with
	 * 4 digits stays 12345.
	 */
	private String prependZeros(int value, int digits)
	{
		StringBuilder b = new StringBuilder();
		b.append(value);
		// After this, digits is the number of zeros still needed; zero or a negative number adds
		// none.
		digits -= b.length();
		while (digits-- > 0) b.insert(0, '0');
		
		return b.toString();
	}
}
