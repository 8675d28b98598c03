/*
 * Wraps an AWT Shape fixed at construction and forwards every Shape query to it, so subclasses
 * only build the shape, usually through transformed. Bounds come back as SubxRectangle and the
 * centre is the middle of those bounds; width and height are the bounds' sizes, computed afresh on
 * each call.
 */
package com.dornelix.general.core.api.geom;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An {@link ISubxShape} around any Shape. The subclasses build the shape they wrap.
 */
public class SubxShape implements ISubxShape
{
	protected final Shape shape;

	protected SubxShape( final Shape inShape )
	{
		shape = inShape;
	}

	/**
	 * @return The shape itself when it is an ISubxShape already, else a SubxShape around it
	 */
	public static ISubxShape convert( final Shape inShape )
	{
		// Null returns null, and an ISubxShape comes back as it is instead of being wrapped again,
		// so converting twice never nests wrappers.
		if( inShape == null || inShape instanceof ISubxShape ) return (ISubxShape) inShape;
		return new SubxShape( inShape );
	}

	/**
	 * @return The shape, transformed by the transform when there is one
	 */
	protected static Shape transformed( final Shape inShape, final AffineTransform inTransform )
	{
		// A null or identity transform returns the very same shape object and skips the copy; any
		// other transform yields a new shape holding the transformed outline.
		return inTransform == null || inTransform.isIdentity() ? inShape : inTransform.createTransformedShape( inShape );
	}

	@Override
	public SubxRectangle getBounds2D()
	{
		return new SubxRectangle( shape.getBounds2D() );
	}

	@Override
	public Rectangle getBounds()
	{
		// The integer box comes straight from the wrapped shape and encloses the double bounds.
		return shape.getBounds();
	}

	@Override
	public SubxPoint getCenter()
	{
		// The middle of the bounding box, which for a curved or rotated outline need not lie
		// inside the shape.
		return getBounds2D().getCenter();
	}

	@Override
	public double getWidth()
	{
		return shape.getBounds2D().getWidth();
	}

	@Override
	public double getHeight()
	{
		return shape.getBounds2D().getHeight();
	}

	@Override
	public boolean contains( final double inX, final double inY )
	{
		return shape.contains( inX, inY );
	}

	@Override
	public boolean contains( final Point2D inPoint )
	{
		return shape.contains( inPoint );
	}

	@Override
	public boolean intersects( final double inX, final double inY, final double inW, final double inH )
	{
		return shape.intersects( inX, inY, inW, inH );
	}

	@Override
	public boolean intersects( final Rectangle2D inRect )
	{
		return shape.intersects( inRect );
	}

	@Override
	public boolean contains( final double inX, final double inY, final double inW, final double inH )
	{
		return shape.contains( inX, inY, inW, inH );
	}

	@Override
	public boolean contains( final Rectangle2D inRect )
	{
		return shape.contains( inRect );
	}

	@Override
	public PathIterator getPathIterator( final AffineTransform inTransform )
	{
		return shape.getPathIterator( inTransform );
	}

	@Override
	public PathIterator getPathIterator( final AffineTransform inTransform, final double inFlatness )
	{
		return shape.getPathIterator( inTransform, inFlatness );
	}
}
