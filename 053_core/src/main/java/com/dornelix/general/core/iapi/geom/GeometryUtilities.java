package com.dornelix.general.core.iapi.geom;

import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Static helpers for rectangles, shapes and transforms.
 */
public class GeometryUtilities
{
	/** The smallest factor a proportional resize may scale an object by */
	private static final double cMinimumScale = 0.01;

	/**
	 * Gives the bounds of an item, for {@link GeometryUtilities#union}.
	 */
	public interface BoundsGetter<T>
	{
		SubxRectangle getBounds( T inItem );
	}

	/**
	 * @param inFilter may be null to take every item
	 * @return The union of the bounds of the accepted items; an empty rectangle at the origin when
	 *         none is accepted
	 */
	public static <T> SubxRectangle union( final Collection<? extends T> inItems, final BoundsGetter<T> inGetter, final Filter<? super T> inFilter )
	{
		SubxRectangle ret = null;
		for( T item : inItems )
		{
			if( inFilter != null && !inFilter.accept( item ) ) continue;
			SubxRectangle bounds = inGetter.getBounds( item );
			if( bounds == null ) continue;
			if( ret == null ) ret = new SubxRectangle( bounds );
			else ret.add( bounds );
		}
		return ret == null ? new SubxRectangle() : ret;
	}

	public static double constrain( final double inValue, final double inMin, final double inMax )
	{
		return Math.max( inMin, Math.min( inMax, inValue ) );
	}

	/**
	 * @return Whether t lies in [0, 1]
	 */
	public static boolean twixt01( final double inT )
	{
		return inT >= 0 && inT <= 1;
	}

	/**
	 * @return The multiple of inStep nearest to inValue
	 */
	public static double snapToMultipleOf( final double inValue, final double inStep )
	{
		return Math.round( inValue / inStep ) * inStep;
	}

	public static double distance( final Point2D inA, final Point2D inB )
	{
		return inA.distance( inB );
	}

	public static double getMinimumScale()
	{
		return cMinimumScale;
	}

	/**
	 * @return The largest rectangle of inShape's proportions that fits in inBounds, centred in it
	 */
	public static SubxRectangle largestProportionalRectangleInside( final Rectangle2D inShape, final Rectangle2D inBounds )
	{
		if( inShape.getWidth() <= 0 || inShape.getHeight() <= 0 ) return new SubxRectangle( inBounds );
		double scale = Math.min( inBounds.getWidth() / inShape.getWidth(), inBounds.getHeight() / inShape.getHeight() );
		double w = inShape.getWidth() * scale, h = inShape.getHeight() * scale;
		return new SubxRectangle( inBounds.getCenterX() - w / 2, inBounds.getCenterY() - h / 2, w, h );
	}

	/**
	 * @return An empty rectangle at the point, as the outline of something that has only a location
	 */
	public static ISubxShape createPointShape( final Point2D inPoint )
	{
		return SubxRectangle.singlePoint( inPoint );
	}

	/**
	 * @return The bounds of the transformed rectangle
	 */
	public static SubxRectangle transformRectangle( final SubxAffineTransform inTransform, final Rectangle2D inRect )
	{
		return inTransform.createTransformedShape( inRect ).getBounds2D();
	}

	/**
	 * @return The smallest integer rectangle holding the rectangle
	 */
	public static Rectangle convert( final Rectangle2D inRect )
	{
		return inRect.getBounds();
	}

	/**
	 * @return A copy of the transform whose translation is rounded to whole units
	 */
	public static AffineTransform roundTransform( final AffineTransform inTransform )
	{
		AffineTransform ret = (AffineTransform) inTransform.clone();
		ret.setTransform( inTransform.getScaleX(), inTransform.getShearY(), inTransform.getShearX(), inTransform.getScaleY(),
				Math.round( inTransform.getTranslateX() ), Math.round( inTransform.getTranslateY() ) );
		return ret;
	}

	/**
	 * @return The four corners of the shape's bounds, clockwise from the upper left
	 */
	public static List<Point2D> getVertices( final Shape inShape )
	{
		Rectangle2D r = inShape.getBounds2D();
		List<Point2D> ret = new ArrayList<>( 4 );
		ret.add( new SubxPoint( r.getMinX(), r.getMinY() ) );
		ret.add( new SubxPoint( r.getMaxX(), r.getMinY() ) );
		ret.add( new SubxPoint( r.getMaxX(), r.getMaxY() ) );
		ret.add( new SubxPoint( r.getMinX(), r.getMaxY() ) );
		return ret;
	}

	/**
	 * @return The rectangle shrunk by the insets
	 */
	public static Rectangle inset( final Rectangle inRect, final Insets inInsets )
	{
		return new Rectangle( inRect.x + inInsets.left, inRect.y + inInsets.top, inRect.width - inInsets.left - inInsets.right,
				inRect.height - inInsets.top - inInsets.bottom );
	}

	/**
	 * Same as {@link #inset(Rectangle, Insets)}
	 */
	public static Rectangle createInsetRectangle( final Rectangle inRect, final Insets inInsets )
	{
		return inset( inRect, inInsets );
	}

	public static Shape translateShape( final Shape inShape, final double inDx, final double inDy )
	{
		return AffineTransform.getTranslateInstance( inDx, inDy ).createTransformedShape( inShape );
	}

	/**
	 * Calls inStamp for each cell of a grid of inRows by inColumns copies of inCell, laid right and
	 * down from it, with the cell's bounds and its (column, row).
	 */
	public static void stampPreviews( final Rectangle inCell, final int inRows, final int inColumns, final BiConsumer<Rectangle, Point> inStamp )
	{
		for( int row = 0; row < inRows; row++ )
			for( int col = 0; col < inColumns; col++ )
				inStamp.accept( new Rectangle( inCell.x + col * inCell.width, inCell.y + row * inCell.height, inCell.width, inCell.height ),
						new Point( col, row ) );
	}
}
