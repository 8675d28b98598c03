/*
 * Maps a number to a label by scanning an ordered list of named ranges, falling back to the
 * default standard format when none matches, and saves that list through XML tags. binOf does the
 * matching and both format methods go through it, while text and other non-numeric values are
 * shown unchanged. The list is private and is replaced by a copy when set or read from XML, and
 * equality compares bins position by position.
 */
package com.dornelix.general.core.iapi.numberformat.ext;

import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.NumberFormatType;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows a number as the name of the first bin it falls in (from the bin's minimum, included, to
 * its maximum, excluded; the last bin includes its maximum), and as General outside every bin.
 */
public class BinFormat implements INumberFormat.Single, IXMLable
{
	/**
	 * A named range of values.
	 */
	public static class Bin implements IXMLable
	{
		private static final XMLTag cNameTag = new XMLStringTag( "name" ); //$NON-NLS-1$

		private static final XMLTag cMinTag = new XMLDoubleTag( "min" ); //$NON-NLS-1$

		private static final XMLTag cMaxTag = new XMLDoubleTag( "max" ); //$NON-NLS-1$

		private String name;

		/**
		 * Both start at 0.0; a bin that is not last matches nothing when its max is not above its
		 * min.
		 */
		private double min, max;

		public Bin()
		{
		}

		/**
		 * A bin of the name from 0 to 0
		 */
		public Bin( final String inName )
		{
			name = inName;
		}

		public Bin( final String inName, final double inMin, final double inMax )
		{
			name = inName;
			min = inMin;
			max = inMax;
		}

		public String getName()
		{
			return name;
		}

		public void setName( final String inName )
		{
			name = inName;
		}

		public double getMin()
		{
			return min;
		}

		public void setMin( final double inMin )
		{
			min = inMin;
		}

		public double getMax()
		{
			return max;
		}

		public void setMax( final double inMax )
		{
			max = inMax;
		}

		@Override
		public List<XMLTag> getXMLTags()
		{
			return Arrays.asList( cNameTag, cMinTag, cMaxTag );
		}

		@Override
		public Object getXMLTagValue( final XMLTag inTag ) throws InvalidTagException
		{
			if( inTag == cNameTag ) return name;
			if( inTag == cMinTag ) return min;
			if( inTag == cMaxTag ) return max;
			throw new InvalidTagException( this, inTag );
		}

		@Override
		public void setXMLTagValue( final XMLTag inTag, final Object inValue ) throws InvalidTagException
		{
			// Min and max arrive as any Number and are widened to double; a value of another type
			// throws ClassCastException.
			if( inTag == cNameTag ) name = (String) inValue;
			else if( inTag == cMinTag ) min = ( (Number) inValue ).doubleValue();
			else if( inTag == cMaxTag ) max = ( (Number) inValue ).doubleValue();
			else throw new InvalidTagException( this, inTag );
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	private static final XMLTag cBinsTag = new XMLListTag( "bins", XMLObjectTag.createObjectTag( "bin", Bin.class ) ); //$NON-NLS-1$ //$NON-NLS-2$

	private List<Bin> bins = new ArrayList<>();

	public List<Bin> getBins()
	{
		return Collections.unmodifiableList( bins );
	}

	public void setBins( final List<Bin> inBins )
	{
		// Copies the list so later changes to the caller's list do not reach this format; the Bin
		// objects themselves are shared.
		bins = new ArrayList<>( inBins );
	}

	/**
	 * @return The bin the value falls in, or null
	 */
	public Bin binOf( final double inValue )
	{
		for( int i = 0; i < bins.size(); i++ )
		{
			Bin b = bins.get( i );
			// First match wins, so overlapping bins resolve to the earlier one. Example with A
			// from 0 to 10 and B from 10 to 20: 10 gives B, 20 gives B because B is last, and 25
			// or NaN give null.
			if( inValue >= b.min && ( inValue < b.max || i == bins.size() - 1 && inValue == b.max ) ) return b;
		}
		return null;
	}

	@Override
	public String format( final double inValue )
	{
		Bin b = binOf( inValue );
		// Outside every bin the value is shown by the default format of the default locale.
		return b != null ? b.name : XStandardNumberFormat.cFactory.getDefaultFormat( null ).format( inValue );
	}

	@Override
	public String format( final XTypedValue inValue )
	{
		if( inValue == null ) return ""; //$NON-NLS-1$
		switch( inValue.getType() )
		{
			// A date is binned by its numeric value, the same as a number.
			case Number:
			case Date:
				return format( inValue.getNumberValue() );
			case Empty:
				return ""; //$NON-NLS-1$
			default:
				return inValue.getStringRepresentation();
		}
	}

	@Override
	public Color getTextColor( final double inValue )
	{
		return null;
	}

	@Override
	public NumberFormatType getType()
	{
		return NumberFormatTypes.cCustom;
	}

	/**
	 * Typed values are read as plain numbers.
	 */
	@Override
	public XStandardNumberFormat getInputNumberFormat()
	{
		return XStandardNumberFormat.cFactory.getDefaultFormat( null );
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		return Collections.singletonList( cBinsTag );
	}

	@Override
	public Object getXMLTagValue( final XMLTag inTag ) throws InvalidTagException
	{
		// Hands out a copy so writing XML cannot change the bins.
		if( inTag == cBinsTag ) return new ArrayList<>( bins );
		throw new InvalidTagException( this, inTag );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public void setXMLTagValue( final XMLTag inTag, final Object inValue ) throws InvalidTagException
	{
		if( inTag == cBinsTag ) bins = new ArrayList<>( (List<Bin>) inValue );
		else throw new InvalidTagException( this, inTag );
	}

	@Override
	public boolean equals( final Object inOther )
	{
		if( !( inOther instanceof BinFormat ) ) return false;
		List<Bin> o = ( (BinFormat) inOther ).bins;
		if( o.size() != bins.size() ) return false;
		for( int i = 0; i < o.size(); i++ )
		{
			Bin a = o.get( i ), b = bins.get( i );
			// Compares in order with == on the doubles, so the same bins in a different order make
			// the formats unequal.
			if( !java.util.Objects.equals( a.name, b.name ) || a.min != b.min || a.max != b.max ) return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		// Equal formats have the same number of bins, so the size is a hash consistent with
		// equals.
		return bins.size();
	}
}
