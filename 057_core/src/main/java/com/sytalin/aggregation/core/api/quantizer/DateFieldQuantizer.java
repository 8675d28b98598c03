package com.sytalin.aggregation.core.api.quantizer;

import com.sytalin.aggregation.core.api.DateTimeField;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IDateFieldQuantizer;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Sort;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dates grouped by some of their parts. A group is kept as the parts' values, each in six digits
 * and joined by '|' ("002008|000011" for November 2008 by year and month), so groups sort in time
 * when the larger parts come first.
 */
public class DateFieldQuantizer extends AbstractQuantizer implements IDateFieldQuantizer
{
	private String format = "{0}";
	/**
	 * The parts' names, comma separated.
	 */
	private String parts = DateTimeField.Year.name();

	public Object quantize( final Object value )
	{
		if( !( value instanceof Date ) )
			return null;
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime( (Date) value );
		final StringBuilder group = new StringBuilder();
		for( final DateTimeField field : getFields() )
			group.append( group.length() > 0 ? "|" : "" ).append( String.format( "%06d", field.get( calendar ) ) );
		return group.toString();
	}

	/**
	 * The parts of the group put into the format: "{0}-{1}" with Year and Month2d gives "2008-11".
	 */
	@Override
	public String getName( final Object group )
	{
		if( !( group instanceof String ) )
			return super.getName( group );
		final String[] values = ( (String) group ).split( "\\|" );
		final List<DateTimeField> fields = getFields();
		final DateFormatSymbols symbols = DateFormatSymbols.getInstance();
		final Object[] texts = new Object[ fields.size() ];
		for( int i = 0; i < texts.length && i < values.length; i++ )
			texts[ i ] = fields.get( i ).format( Integer.parseInt( values[ i ] ), symbols );
		return Printf.format( format, texts );
	}

	public String getFormat()
	{
		return format;
	}

	public List<DateTimeField> getFields()
	{
		final List<DateTimeField> fields = new ArrayList<DateTimeField>();
		for( final String part : parts.split( "," ) )
			fields.add( DateTimeField.valueOf( part ) );
		return fields;
	}

	/**
	 * @return every part for a date-time field, the parts of the day for a date field
	 */
	public List<DateTimeField> getAvailableDateFields( final IAggregationField field )
	{
		final List<DateTimeField> available = new ArrayList<DateTimeField>();
		for( final DateTimeField each : DateTimeField.values() )
		{
			if( field.getType() == DataType.DateTime || !each.isTime() )
				available.add( each );
		}
		return available;
	}

	public IDateFieldQuantizer createCopy( final String format, final List<DateTimeField> fields, final Sort sort )
	{
		final DateFieldQuantizer copy = copy();
		copy.format = format;
		final StringBuilder names = new StringBuilder();
		for( final DateTimeField field : fields )
			names.append( names.length() > 0 ? "," : "" ).append( field.name() );
		copy.parts = names.toString();
		copy.sort = sort;
		return copy;
	}
}
