/*
 * Holds a width and height as public doubles that callers may change directly, and answers the
 * Dimension2D accessors from them. It converts to a whole-unit AWT Dimension by rounding up, and
 * reads and writes both values through two XML tags matched by reference.
 */
package com.dornelix.general.core.api.geom;

import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * A size in double precision.
 */
public class SubxDimension extends Dimension2D implements Serializable, IXMLable
{
	private static final long serialVersionUID = 1L;

	public double width;

	public double height;

	public SubxDimension()
	{
	}

	public SubxDimension( final double inWidth, final double inHeight )
	{
		width = inWidth;
		height = inHeight;
	}

	public SubxDimension( final Dimension2D inSize )
	{
		// A null size throws NullPointerException here; use convert for optional sizes.
		this( inSize.getWidth(), inSize.getHeight() );
	}

	public static SubxDimension convert( final Dimension2D inSize )
	{
		// Null passes through unchanged; any other Dimension2D becomes a new copy, even one that
		// is already a SubxDimension.
		return inSize == null ? null : new SubxDimension( inSize );
	}

	@Override
	public double getWidth()
	{
		return width;
	}

	@Override
	public double getHeight()
	{
		return height;
	}

	@Override
	public void setSize( final double inWidth, final double inHeight )
	{
		width = inWidth;
		height = inHeight;
	}

	/**
	 * @return The size rounded up to whole units
	 */
	public Dimension getDimension()
	{
		// Math.ceil rounds toward positive infinity before the cast, so 2.1 x 3.0 gives 3 x 3 and
		// -1.5 gives -1.
		return new Dimension( (int) Math.ceil( width ), (int) Math.ceil( height ) );
	}

	@Override
	public SubxDimension clone()
	{
		return (SubxDimension) super.clone();
	}

	@Override
	public boolean equals( final Object inOther )
	{
		// Any Dimension2D with the same two values counts as equal, whatever its class; the values
		// are compared with ==.
		if( !( inOther instanceof Dimension2D ) ) return false;
		Dimension2D d = (Dimension2D) inOther;
		return d.getWidth() == width && d.getHeight() == height;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode( width ) * 31 + Double.hashCode( height );
	}

	@Override
	public String toString()
	{
		return width + " x " + height;
	}

	private static final XMLTag cWidthTag = new XMLDoubleTag( "width" );
	private static final XMLTag cHeightTag = new XMLDoubleTag( "height" );

	public List<XMLTag> getXMLTags()
	{
		return new ArrayList<XMLTag>( Arrays.asList( cWidthTag, cHeightTag ) );
	}

	public Object getXMLTagValue( final XMLTag tag )
	{
		// Tags are compared by identity, so only the cWidthTag instance reads width; any other tag
		// reads height.
		return tag == cWidthTag ? width : height;
	}

	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		// The value must be a Number or the cast throws ClassCastException; any tag other than
		// cWidthTag writes height.
		if( tag == cWidthTag )
			width = ( (Number) value ).doubleValue();
		else
			height = ( (Number) value ).doubleValue();
	}
}
