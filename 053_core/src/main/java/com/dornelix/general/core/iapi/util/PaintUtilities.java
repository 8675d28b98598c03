package com.dornelix.general.core.iapi.util;

import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.function.UnaryOperator;

/**
 * Changes to the colours of paints. A changed paint is of the kind of the original (a SubxColor
 * stays a SubxColor, a Gradient a Gradient); a paint of another kind comes back unchanged.
 */
public final class PaintUtilities
{
	/**
	 * The paint that shows nothing, compared by identity.
	 */
	public static final SubxColor cTransparent = SubxColor.TRANSPARENT;

	private PaintUtilities()
	{
	}

	/**
	 * The single colour that best stands for the paint (a gradient's middle colour); null for null.
	 */
	public static SubxColor getBestMatchingColor( final Object paint )
	{
		return com.dornelix.general.core.api.paint.PaintUtilities.getBestMatchingColor( paint );
	}

	public static Color getColorFromPaint( final Paint paint )
	{
		return getBestMatchingColor( paint );
	}

	/**
	 * Whether the paint means "no fill": null, or a colour that is fully transparent.
	 */
	public static boolean isNoneColor( final Paint paint )
	{
		return paint == null || ( paint instanceof Color && ( (Color) paint ).getAlpha() == 0 );
	}

	/**
	 * The value as a SubxPaint: SubxPaints as they are, colours wrapped, other paints by their
	 * best matching colour; null for anything else.
	 */
	public static SubxPaint convert( final Object value )
	{
		if( value instanceof SubxPaint )
			return (SubxPaint) value;
		if( value instanceof Paint )
			return getBestMatchingColor( value );
		return null;
	}

	/**
	 * The opacity (0 to 255) of the paint's best matching colour; 0 for null.
	 */
	public static int getAlpha( final Paint paint )
	{
		return paint == null ? 0 : getBestMatchingColor( paint ).getAlpha();
	}

	/**
	 * The paint with every colour's opacity set to alpha (0 to 255).
	 */
	public static <T extends Paint> T setAlpha( final T paint, final int alpha )
	{
		return mapColors( paint, c -> new Color( c.getRed(), c.getGreen(), c.getBlue(), alpha ) );
	}

	/**
	 * The paint with every colour's opacity multiplied by the factor (0 to 1).
	 */
	public static <T extends Paint> T adjustAlpha( final T paint, final double factor )
	{
		return mapColors( paint, c -> new Color( c.getRed(), c.getGreen(), c.getBlue(), clamp( c.getAlpha() * factor ) ) );
	}

	/**
	 * The paint made see-through: its opacity times the amount (0 to 1).
	 */
	public static <T extends Paint> T fade( final T paint, final double amount )
	{
		return adjustAlpha( paint, amount );
	}

	/**
	 * The paint with every colour's red, green and blue multiplied by the factor (0.8 darkens by a
	 * fifth); opacity is kept.
	 */
	public static <T extends Paint> T darken( final T paint, final double factor )
	{
		return mapColors( paint, c -> new Color( clamp( c.getRed() * factor ), clamp( c.getGreen() * factor ), clamp( c.getBlue() * factor ), c.getAlpha() ) );
	}

	/**
	 * For a gradient filling the bounds, the paint of the 3-D face beside the given edge: a
	 * gradient along the edge with the gradient's colours there, its ends moved by the transforms
	 * in turn. Other paints are returned unchanged.
	 */
	public static Paint getEdgePaint( final Paint paint, final Rectangle2D bounds, final Direction edge, final AffineTransform[] transforms )
	{
		if( !( paint instanceof Gradient ) )
			return paint;
		final Gradient gradient = (Gradient) paint;
		final boolean vertical = edge == Direction.cLeft || edge == Direction.cRight;
		final double x = edge == Direction.cLeft ? bounds.getMinX() : bounds.getMaxX();
		final double y = edge == Direction.cDown ? bounds.getMaxY() : bounds.getMinY();
		final Point2D start = vertical ? new Point2D.Double( x, bounds.getMinY() ) : new Point2D.Double( bounds.getMinX(), y );
		final Point2D end = vertical ? new Point2D.Double( x, bounds.getMaxY() ) : new Point2D.Double( bounds.getMaxX(), y );
		final Color startColor = colorAt( gradient, bounds, start );
		final Color endColor = colorAt( gradient, bounds, end );
		for( final AffineTransform transform : transforms )
		{
			transform.transform( start, start );
			transform.transform( end, end );
		}
		return new GradientPaint( start, startColor, end, endColor );
	}

	private static Color colorAt( final Gradient gradient, final Rectangle2D bounds, final Point2D point )
	{
		final double offset;
		if( gradient.getType() == Gradient.Type.Radial )
			offset = point.distance( bounds.getCenterX(), bounds.getCenterY() ) / Gradient.getRadius( bounds );
		else
		{
			final Point2D[] axis = gradient.getAxis( bounds );
			final double dx = axis[ 1 ].getX() - axis[ 0 ].getX();
			final double dy = axis[ 1 ].getY() - axis[ 0 ].getY();
			final double length = dx * dx + dy * dy;
			offset = length == 0 ? 0.5 : ( ( point.getX() - axis[ 0 ].getX() ) * dx + ( point.getY() - axis[ 0 ].getY() ) * dy ) / length;
		}
		return gradient.getColorAt( Math.max( 0, Math.min( 1, offset ) ) );
	}

	private static int clamp( final double value )
	{
		return (int) Math.round( Math.max( 0, Math.min( 255, value ) ) );
	}

	/**
	 * The paint with each of its colours changed (see the class comment); shared with
	 * ColorUtilities.
	 */
	@SuppressWarnings( "unchecked" )
	static <T extends Paint> T mapColors( final T paint, final UnaryOperator<Color> change )
	{
		final Paint result;
		if( paint instanceof SubxColor )
			result = SubxColor.wrap( change.apply( (Color) paint ) );
		else if( paint instanceof Color )
			result = change.apply( (Color) paint );
		else if( paint instanceof Gradient )
		{
			final Gradient gradient = (Gradient) paint;
			final Color[] colors = new Color[ gradient.getStopCount() ];
			for( int i = 0; i < colors.length; i++ )
				colors[ i ] = change.apply( gradient.getStopColor( i ) );
			result = new Gradient( gradient.getType(), gradient.getRotation(), colors, gradient.getOffsets() );
		}
		else if( paint instanceof PatternPaint )
			result = PatternPaint.create( change.apply( ( (PatternPaint) paint ).getColor() ), ( (PatternPaint) paint ).getPattern() );
		else if( paint instanceof GradientPaint )
		{
			final GradientPaint gradient = (GradientPaint) paint;
			result = new GradientPaint( gradient.getPoint1(), change.apply( gradient.getColor1() ), gradient.getPoint2(), change.apply( gradient.getColor2() ), gradient.isCyclic() );
		}
		else
			result = paint;
		return (T) result;
	}
}
