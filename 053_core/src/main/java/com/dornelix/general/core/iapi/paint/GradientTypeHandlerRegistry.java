/*
 * Maps each gradient kind to the handler that converts between points and stop offsets and builds
 * the shapes that mark stops on screen. Linear and mirrored kinds share AxisHandler, which
 * projects points onto the gradient axis and draws stops as lines across it clipped to the bounds;
 * radial uses RadialHandler, which measures distance from the centre and draws circles.
 * synchronizeStopMarkers refills the caller's marker and swatch lists in step, one entry of each
 * per stop.
 */
package com.dornelix.general.core.iapi.paint;

import com.dornelix.general.core.api.paint.Gradient;

import java.awt.BasicStroke;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the {@link XGradientTypeHandler} for each kind of gradient.
 */
public class GradientTypeHandlerRegistry
{
	private static final GradientTypeHandlerRegistry sInstance = new GradientTypeHandlerRegistry();

	private final Map<Gradient.Type, XGradientTypeHandler> handlers = new EnumMap<>( Gradient.Type.class );

	protected GradientTypeHandlerRegistry()
	{
		handlers.put( Gradient.Type.Linear, new AxisHandler( false ) );
		handlers.put( Gradient.Type.Mirrored, new AxisHandler( true ) );
		handlers.put( Gradient.Type.Radial, new RadialHandler() );
	}

	public static GradientTypeHandlerRegistry instance()
	{
		return sInstance;
	}

	public XGradientTypeHandler getTypeHandler( final Gradient.Type inType )
	{
		// A kind with no entry in the map gives null.
		return handlers.get( inType );
	}

	/**
	 * Linear and mirrored gradients: offsets run along the axis, stops are lines across it.
	 */
	private static class AxisHandler implements XGradientTypeHandler
	{
		/** whether only the stops of the first half get swatches */
		private final boolean mirrored;

		AxisHandler( final boolean inMirrored )
		{
			mirrored = inMirrored;
		}

		@Override
		public double pointToOffset( final Gradient inGradient, final Rectangle inBounds, final Point inPoint )
		{
			Point2D[] axis = inGradient.getAxis( inBounds );
			double dx = axis[1].getX() - axis[0].getX(), dy = axis[1].getY() - axis[0].getY();
			double len2 = dx * dx + dy * dy;
			if( len2 == 0 ) return 0;
			// Projects the point onto the axis: for an axis from (0,0) to (100,0) the point
			// (25,40) gives 2500 / 10000 = 0.25. The result is not clamped, and a zero-length axis
			// gives 0 instead of dividing by zero.
			return ( ( inPoint.getX() - axis[0].getX() ) * dx + ( inPoint.getY() - axis[0].getY() ) * dy ) / len2;
		}

		/**
		 * @return The part inside the rectangle of the line across the axis at the offset
		 */
		private Line2D crossLine( final Gradient inGradient, final Rectangle inBounds, final double inOffset )
		{
			Point2D[] axis = inGradient.getAxis( inBounds );
			double px = axis[0].getX() + ( axis[1].getX() - axis[0].getX() ) * inOffset;
			double py = axis[0].getY() + ( axis[1].getY() - axis[0].getY() ) * inOffset;
			// direction across the axis
			double ux = -inGradient.getRotation().sin(), uy = inGradient.getRotation().cos();
			// clip p + t u to the rectangle (Liang-Barsky)
			double t0 = -Double.MAX_VALUE, t1 = Double.MAX_VALUE;
			double[][] sides = { { -ux, px - inBounds.getMinX() }, { ux, inBounds.getMaxX() - px }, { -uy, py - inBounds.getMinY() },
					{ uy, inBounds.getMaxY() - py } };
			// Each side bounds t: a negative direction component raises the lower limit t0, a
			// positive one lowers the upper limit t1, and sides parallel to the line are skipped.
			// With no rotation, u = (0,1), bounds 0 to 100 and p = (25,50), the line runs from
			// (25,0) to (25,100).
			for( double[] s : sides )
			{
				if( Math.abs( s[0] ) < 1e-12 ) continue;
				double t = s[1] / s[0];
				if( s[0] < 0 ) t0 = Math.max( t0, t );
				else t1 = Math.min( t1, t );
			}
			// Crossed limits mean the line misses the rectangle, so it shrinks to the point p.
			if( t0 > t1 ) t0 = t1 = 0;
			return new Line2D.Double( px + t0 * ux, py + t0 * uy, px + t1 * ux, py + t1 * uy );
		}

		@Override
		public void synchronizeStopMarkers( final Gradient inGradient, final Rectangle inBounds, final List<Shape> inMarkers, final double inLineWidth,
				final List<Point2D> inSwatches )
		{
			inMarkers.clear();
			inSwatches.clear();
			BasicStroke stroke = new BasicStroke( (float) inLineWidth );
			int n = inGradient.getStopCount();
			for( int i = 0; i < n; i++ )
			{
				Line2D line = crossLine( inGradient, inBounds, inGradient.getStopOffset( i ) );
				inMarkers.add( stroke.createStrokedShape( line ) );
				// Markers and swatches stay index-aligned with the stops, and a swatch sits at the
				// P2 end of its line. When mirrored, stops from n / 2 on get null, so with 5 stops
				// only stops 0 and 1 get swatches.
				inSwatches.add( mirrored && i >= n / 2 ? null : line.getP2() );
			}
		}

		@Override
		public Shape createInsertionMarker( final Gradient inGradient, final Rectangle inBounds, final Point inPoint )
		{
			return crossLine( inGradient, inBounds, pointToOffset( inGradient, inBounds, inPoint ) );
		}
	}

	/**
	 * Radial gradients: offsets run from the centre out, stops are circles.
	 */
	private static class RadialHandler implements XGradientTypeHandler
	{
		@Override
		public double pointToOffset( final Gradient inGradient, final Rectangle inBounds, final Point inPoint )
		{
			// Not clamped, so points beyond the radius give offsets above 1.
			return inPoint.distance( inBounds.getCenterX(), inBounds.getCenterY() ) / Gradient.getRadius( inBounds );
		}

		private Shape circle( final Rectangle inBounds, final double inOffset )
		{
			double r = inOffset * Gradient.getRadius( inBounds );
			Area a = new Area( new Ellipse2D.Double( inBounds.getCenterX() - r, inBounds.getCenterY() - r, 2 * r, 2 * r ) );
			// Clipping to the bounds keeps only the part of a large circle that lies in the
			// rectangle.
			a.intersect( new Area( inBounds ) );
			return a;
		}

		@Override
		public void synchronizeStopMarkers( final Gradient inGradient, final Rectangle inBounds, final List<Shape> inMarkers, final double inLineWidth,
				final List<Point2D> inSwatches )
		{
			inMarkers.clear();
			inSwatches.clear();
			// swatches go along the diagonal to the lower right corner
			double cx = inBounds.getCenterX(), cy = inBounds.getCenterY();
			for( int i = 0; i < inGradient.getStopCount(); i++ )
			{
				double o = inGradient.getStopOffset( i );
				inMarkers.add( circle( inBounds, o ) );
				// Offset 0 sits at the centre and 1 at the lower right corner: bounds 0 to 100
				// with offset 0.5 give (75,75).
				inSwatches.add( new Point2D.Double( cx + ( inBounds.getMaxX() - cx ) * o, cy + ( inBounds.getMaxY() - cy ) * o ) );
			}
		}

		@Override
		public Shape createInsertionMarker( final Gradient inGradient, final Rectangle inBounds, final Point inPoint )
		{
			return circle( inBounds, pointToOffset( inGradient, inBounds, inPoint ) );
		}
	}
}
