/*
 * Extends the double-precision Rectangle2D with factory methods, corner and centre points as
 * SubxPoint, the size as SubxDimension, in-place grow and scale, and rounded int accessors.
 * getBounds2D and clone return SubxRectangle, so callers keep this type.
 */
package com.dornelix.general.core.api.geom;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle in double precision that is also an {@link ISubxShape}.
 */
public class SubxRectangle extends Rectangle2D.Double implements ISubxShape
{
	private static final long serialVersionUID = 1L;

	public SubxRectangle()
	{
	}

	public SubxRectangle( final double inX, final double inY, final double inWidth, final double inHeight )
	{
		super( inX, inY, inWidth, inHeight );
	}

	public SubxRectangle( final Point2D inLocation, final double inWidth, final double inHeight )
	{
		super( inLocation.getX(), inLocation.getY(), inWidth, inHeight );
	}

	public SubxRectangle( final Rectangle2D inRect )
	{
		super( inRect.getX(), inRect.getY(), inRect.getWidth(), inRect.getHeight() );
	}

	public static SubxRectangle convert( final Rectangle2D inRect )
	{
		return inRect == null ? null : new SubxRectangle( inRect );
	}

	public static SubxRectangle convert( final Point2D inLocation, final Dimension2D inSize )
	{
		// Unlike the one-argument convert, this has no null check: a null location or size throws
		// NullPointerException.
		return new SubxRectangle( inLocation, inSize.getWidth(), inSize.getHeight() );
	}

	/**
	 * @return An empty rectangle at the point
	 */
	public static SubxRectangle singlePoint( final Point2D inPoint )
	{
		return new SubxRectangle( inPoint, 0, 0 );
	}

	@Override
	public SubxRectangle getBounds2D()
	{
		// Returns a new copy, so changing the returned bounds never moves this rectangle.
		return new SubxRectangle( this );
	}

	@Override
	public SubxPoint getCenter()
	{
		return new SubxPoint( getCenterX(), getCenterY() );
	}

	/**
	 * With y growing downward as on screen, the upper corners lie at y and the lower ones at y +
	 * height.
	 */
	public SubxPoint getUpperLeft()
	{
		return new SubxPoint( x, y );
	}

	public SubxPoint getUpperRight()
	{
		return new SubxPoint( x + width, y );
	}

	public SubxPoint getLowerLeft()
	{
		return new SubxPoint( x, y + height );
	}

	public SubxPoint getLowerRight()
	{
		return new SubxPoint( x + width, y + height );
	}

	public SubxDimension getSize()
	{
		return new SubxDimension( width, height );
	}

	/**
	 * Grows the rectangle by the amounts on each side, as {@link java.awt.Rectangle#grow} does;
	 * negative amounts shrink it.
	 */
	public void grow( final double inDx, final double inDy )
	{
		// The location moves back by each amount and the size grows by twice it, keeping the
		// centre fixed: (0, 0, 10, 10) grown by 2, 1 becomes (-2, -1, 14, 12).
		x -= inDx;
		y -= inDy;
		width += 2 * inDx;
		height += 2 * inDy;
	}

	/**
	 * Multiplies location and size by the factors.
	 */
	public void scale( final double inXScale, final double inYScale )
	{
		// Scales about the origin, so the location moves too: (2, 3, 4, 5) scaled by 2, 3 becomes
		// (4, 9, 8, 15).
		x *= inXScale;
		width *= inXScale;
		y *= inYScale;
		height *= inYScale;
	}

	public int intX()
	{
		// Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round( x );
	}

	public int intY()
	{
		return (int) Math.round( y );
	}

	public int intWidth()
	{
		return (int) Math.round( width );
	}

	public int intHeight()
	{
		return (int) Math.round( height );
	}

	@Override
	public SubxRectangle clone()
	{
		return (SubxRectangle) super.clone();
	}
}
