package com.dornelix.general.core.iapi.math;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Integer geometry for the grid and its headers.
 */
public class GeometryFunctions
{
	/**
	 * @return The value held within [inMin, inMax]; inMin wins when the range is empty
	 */
	public static int clipToRange( final int inValue, final int inMin, final int inMax )
	{
		return Math.max( inMin, Math.min( inMax, inValue ) );
	}

	/**
	 * @return A new point: the nearest point to inPoint inside the rectangle
	 */
	public static Point constrainPointToRect( final Point inPoint, final Rectangle inRect )
	{
		return new Point( clipToRange( inPoint.x, inRect.x, inRect.x + inRect.width - 1 ), clipToRange( inPoint.y, inRect.y, inRect.y + inRect.height - 1 ) );
	}

	/**
	 * @return Whether (x, y) lies outside the circle of the radius around (cx, cy)
	 */
	public static boolean outsideCircle( final int inCenterX, final int inCenterY, final int inRadius, final int inX, final int inY )
	{
		long dx = inX - inCenterX, dy = inY - inCenterY;
		return dx * dx + dy * dy > (long) inRadius * inRadius;
	}

	/**
	 * @return Where the line through a1 and a2 crosses the line through b1 and b2, rounded; null
	 *         for parallel lines
	 */
	public static Point getLineToLineIntersectionPoint( final Point inA1, final Point inA2, final Point inB1, final Point inB2 )
	{
		double d = (double) ( inA1.x - inA2.x ) * ( inB1.y - inB2.y ) - (double) ( inA1.y - inA2.y ) * ( inB1.x - inB2.x );
		if( d == 0 ) return null;
		double a = (double) inA1.x * inA2.y - (double) inA1.y * inA2.x;
		double b = (double) inB1.x * inB2.y - (double) inB1.y * inB2.x;
		double x = ( a * ( inB1.x - inB2.x ) - ( inA1.x - inA2.x ) * b ) / d;
		double y = ( a * ( inB1.y - inB2.y ) - ( inA1.y - inA2.y ) * b ) / d;
		return new Point( (int) Math.round( x ), (int) Math.round( y ) );
	}

	/**
	 * @return The mean of the polygon's vertices, rounded
	 */
	public static Point getPolygonCenter( final Polygon inPolygon )
	{
		if( inPolygon.npoints == 0 ) return new Point();
		long x = 0, y = 0;
		for( int i = 0; i < inPolygon.npoints; i++ )
		{
			x += inPolygon.xpoints[i];
			y += inPolygon.ypoints[i];
		}
		return new Point( (int) Math.round( (double) x / inPolygon.npoints ), (int) Math.round( (double) y / inPolygon.npoints ) );
	}
}
