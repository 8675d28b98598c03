package com.dornelix.general.core.iapi.numberformat.ext;

import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.NumberFormatType;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows a date as its fiscal year and quarter, as "FY2015 Q3". The fiscal year is named after the
 * calendar year it ends in, and starts on the first day of a month.
 */
public class FiscalYearFormat implements INumberFormat.Single, IXMLable
{
	/** the ways to show the year: yyyy is replaced by the year, yy by its last two digits */
	public static final List<String> cYears = Collections.unmodifiableList( Arrays.asList( "FYyyyy", "FYyy", "yyyy" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** the ways to show the quarter: # is replaced by its number; "" leaves it out */
	public static final List<String> cQuarters = Collections.unmodifiableList( Arrays.asList( "Q#", "Quarter #", "" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final XMLTag cYearTag = new XMLStringTag( "year" ); //$NON-NLS-1$

	private static final XMLTag cQuarterTag = new XMLStringTag( "quarter" ); //$NON-NLS-1$

	private static final XMLTag cStartTag = new XMLIntegerTag( "start-month" ); //$NON-NLS-1$

	private String year = cYears.get( 0 );

	private String quarter = cQuarters.get( 0 );

	/** the month (1 - 12) the fiscal year starts */
	private int startMonth = 1;

	@Override
	public String format( final double inValue )
	{
		LocalDate date = SubxDateTime.getLocalDate( inValue );
		// months into the fiscal year, and the calendar year it ends in
		int offset = ( date.getMonthValue() - startMonth + 12 ) % 12;
		int fiscalYear = startMonth == 1 || date.getMonthValue() < startMonth ? date.getYear() : date.getYear() + 1;
		String y = year.replace( "yyyy", String.valueOf( fiscalYear ) ).replace( "yy", String.format( "%02d", fiscalYear % 100 ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String q = quarter.replace( "#", String.valueOf( offset / 3 + 1 ) ); //$NON-NLS-1$
		return q.isEmpty() ? y : y + " " + q; //$NON-NLS-1$
	}

	@Override
	public String format( final XTypedValue inValue )
	{
		if( inValue == null || inValue.getType() == XTypedValue.Type.Empty ) return ""; //$NON-NLS-1$
		return inValue.getType() == XTypedValue.Type.Number || inValue.getType() == XTypedValue.Type.Date ? format( inValue.getNumberValue() ) : inValue.getStringRepresentation();
	}

	@Override
	public Color getTextColor( final double inValue )
	{
		return null;
	}

	@Override
	public NumberFormatType getType()
	{
		return NumberFormatTypes.cDateTime;
	}

	/**
	 * Typed values are read as dates and numbers.
	 */
	@Override
	public XStandardNumberFormat getInputNumberFormat()
	{
		return XStandardNumberFormat.cFactory.getDefaultFormat( null );
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		return Arrays.asList( cYearTag, cQuarterTag, cStartTag );
	}

	@Override
	public Object getXMLTagValue( final XMLTag inTag ) throws InvalidTagException
	{
		if( inTag == cYearTag ) return year;
		if( inTag == cQuarterTag ) return quarter;
		if( inTag == cStartTag ) return startMonth;
		throw new InvalidTagException( this, inTag );
	}

	@Override
	public void setXMLTagValue( final XMLTag inTag, final Object inValue ) throws InvalidTagException
	{
		if( inTag == cYearTag ) year = (String) inValue;
		else if( inTag == cQuarterTag ) quarter = (String) inValue;
		else if( inTag == cStartTag ) startMonth = ( (Number) inValue ).intValue();
		else throw new InvalidTagException( this, inTag );
	}
}
