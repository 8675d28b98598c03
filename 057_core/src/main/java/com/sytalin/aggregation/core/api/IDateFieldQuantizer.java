package com.sytalin.aggregation.core.api;

import com.dornelix.general.data.core.api.Sort;

import java.util.List;

/**
 * Dates grouped by some of their fields (year, month, weekday ...): two dates fall in one group when
 * those fields agree. Item names put the fields into a format such as "{0}-{1}".
 */
public interface IDateFieldQuantizer extends IQuantizer
{
	public String getFormat();

	public List<DateTimeField> getFields();

	/**
	 * @return the date fields a field of that type can be grouped by
	 */
	public List<DateTimeField> getAvailableDateFields( IAggregationField field );

	public IDateFieldQuantizer createCopy( String format, List<DateTimeField> fields, Sort sort );
}
