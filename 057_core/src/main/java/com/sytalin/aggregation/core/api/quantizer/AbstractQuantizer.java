package com.sytalin.aggregation.core.api.quantizer;

import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.internal.Values;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.general.data.core.api.Sort;

import java.util.Date;

/**
 * A quantizer whose settings are its fields, copied by createCopy.
 */
public abstract class AbstractQuantizer extends AbstractReflectionXMLable implements IQuantizer
{
	protected Sort sort = Sort.Ascending;

	public Sort getSort()
	{
		return sort;
	}

	/**
	 * @return the name of the null group, or the group as text
	 */
	public String getName( final Object group )
	{
		return group == null ? Messages.getString( "Quantizer_NoValue" ) : Values.toText( group );
	}

	/**
	 * @return a value in the number format, dates as the date numbers number formats take; the
	 *         value as text when there is no format or it is not a number or date
	 */
	protected static String format( final Object value, final INumberFormat.Single format )
	{
		if( format != null && value instanceof Number )
			return format.format( ( (Number) value ).doubleValue() );
		if( format != null && value instanceof Date )
			return format.format( SubxDateTime.convertMillisToSytalinDate( ( (Date) value ).getTime() ) );
		return Values.toText( value );
	}

	@SuppressWarnings( "unchecked" )
	protected <T extends AbstractQuantizer> T copy()
	{
		try
		{
			return (T) clone();
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
