package com.dornelix.general.core.api.geom;

import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * A point in double precision with the vector arithmetic the canvas uses. add, subtract, abs,
 * round, getScaled, interpolate and reposition return new points; scale changes this one.
 */
public class SubxPoint extends Point2D.Double implements IXMLable
{
	private static final long serialVersionUID = 1L;

	/** A point at the largest coordinates, standing for "no point yet" */
	public static final SubxPoint MAX = new SubxPoint( java.lang.Double.MAX_VALUE, java.lang.Double.MAX_VALUE );

	public SubxPoint()
	{
	}

	public SubxPoint( final double inX, final double inY )
	{
		super( inX, inY );
	}

	public SubxPoint( final Point2D inPoint )
	{
		super( inPoint.getX(), inPoint.getY() );
	}

	/**
	 * @param inCoords coordinate array, as filled by a PathIterator
	 * @param inOffset index of the x coordinate; y follows it
	 */
	public SubxPoint( final double[] inCoords, final int inOffset )
	{
		super( inCoords[inOffset], inCoords[inOffset + 1] );
	}

	/**
	 * @return A new SubxPoint at the location of the given point, or null for null
	 */
	public static SubxPoint convert( final Point2D inPoint )
	{
		return inPoint == null ? null : new SubxPoint( inPoint );
	}

	/**
	 * @return x rounded to a whole number
	 */
	public int x()
	{
		return (int) Math.round( x );
	}

	/**
	 * @return y rounded to a whole number
	 */
	public int y()
	{
		return (int) Math.round( y );
	}

	public SubxPoint add( final Point2D inPoint )
	{
		return new SubxPoint( x + inPoint.getX(), y + inPoint.getY() );
	}

	public SubxPoint subtract( final Point2D inPoint )
	{
		return new SubxPoint( x - inPoint.getX(), y - inPoint.getY() );
	}

	public SubxPoint abs()
	{
		return new SubxPoint( Math.abs( x ), Math.abs( y ) );
	}

	public SubxPoint round()
	{
		return new SubxPoint( Math.round( x ), Math.round( y ) );
	}

	public SubxPoint getScaled( final double inXScale, final double inYScale )
	{
		return new SubxPoint( x * inXScale, y * inYScale );
	}

	/**
	 * Moves this point by the amounts.
	 */
	public void translate( final double inDx, final double inDy )
	{
		x += inDx;
		y += inDy;
	}

	/**
	 * Multiplies both coordinates of this point by the factor.
	 */
	public void scale( final double inFactor )
	{
		x *= inFactor;
		y *= inFactor;
	}

	/**
	 * @return The length of this point seen as a vector from the origin
	 */
	public double norm()
	{
		return Math.sqrt( x * x + y * y );
	}

	/**
	 * @return The midpoint between this point and the other one
	 */
	public SubxPoint interpolate( final SubxPoint inOther )
	{
		return interpolate( inOther, 0.5 );
	}

	/**
	 * @return The weighted mean inWeight * this + (1 - inWeight) * inOther: 1 gives this point, 0
	 *         the other one
	 */
	public SubxPoint interpolate( final SubxPoint inOther, final double inWeight )
	{
		return new SubxPoint( inWeight * x + ( 1 - inWeight ) * inOther.x, inWeight * y + ( 1 - inWeight ) * inOther.y );
	}

	/**
	 * @return This point scaled by the factors about the origin, then moved by inDelta
	 */
	public SubxPoint reposition( final Point2D inDelta, final double inXScale, final double inYScale )
	{
		return new SubxPoint( x * inXScale + inDelta.getX(), y * inYScale + inDelta.getY() );
	}

	public boolean isCloseTo( final Point2D inOther, final double inEpsilon )
	{
		return distance( inOther ) <= inEpsilon;
	}

	/**
	 * @return The nearest integer point
	 */
	public Point toPoint()
	{
		return new Point( (int) Math.round( x ), (int) Math.round( y ) );
	}

	@Override
	public SubxPoint clone()
	{
		return (SubxPoint) super.clone();
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}

	private static final XMLTag cXTag = new XMLDoubleTag( "x" );
	private static final XMLTag cYTag = new XMLDoubleTag( "y" );

	public List<XMLTag> getXMLTags()
	{
		return new ArrayList<XMLTag>( Arrays.asList( cXTag, cYTag ) );
	}

	public Object getXMLTagValue( final XMLTag tag )
	{
		return tag == cXTag ? x : y;
	}

	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		if( tag == cXTag )
			x = ( (Number) value ).doubleValue();
		else
			y = ( (Number) value ).doubleValue();
	}
}
