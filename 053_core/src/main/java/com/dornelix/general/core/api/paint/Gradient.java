package com.dornelix.general.core.api.paint;

import com.dornelix.general.core.api.geom.Angle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Objects;

/**
 * An immutable multi-stop gradient that fits itself to the bounds of what it fills. The offsets
 * run from 0 to 1, strictly ascending. A Linear gradient runs across the bounds in the direction
 * of its rotation (0 is left to right, angles turn clockwise on screen); a Mirrored one does too,
 * with its stops kept symmetric about 0.5; a Radial one runs from the centre (0) to the corners
 * (1).
 */
public class Gradient implements SubxPaint
{
	/** The kinds of gradient */
	public enum Type
	{
		Linear( true ), Mirrored( true ), Radial( false );

		private final boolean direction;

		Type( final boolean inDirection )
		{
			direction = inDirection;
		}

		/**
		 * @return Whether the rotation matters for this kind
		 */
		public boolean hasDirection()
		{
			return direction;
		}
	}

	/** The nearest two stops may come to each other */
	private static final double cMinGap = 0.001;

	private final Type type;

	private final Angle rotation;

	private final SubxColor[] colors;

	private final double[] offsets;

	/**
	 * @param inColors one colour for each offset
	 * @param inOffsets ascending, from 0 to 1
	 */
	public Gradient( final Type inType, final Angle inRotation, final Color[] inColors, final double[] inOffsets )
	{
		if( inColors.length != inOffsets.length || inColors.length < 2 )
			throw new IllegalArgumentException( "a gradient needs two or more stops, each with a colour and an offset" ); //$NON-NLS-1$
		type = inType;
		rotation = inRotation == null ? Angle.cZero : inRotation;
		colors = new SubxColor[inColors.length];
		for( int i = 0; i < inColors.length; i++ )
			colors[i] = SubxColor.wrap( inColors[i] );
		offsets = inOffsets.clone();
	}

	/**
	 * @return A gradient of the type through the colours, evenly spaced (mirrored about the centre
	 *         for a Mirrored one), with no rotation
	 */
	public static Gradient createDefault( final Type inType, final Color[] inColors )
	{
		int n = inColors.length;
		if( inType != Type.Mirrored )
		{
			double[] offsets = new double[n];
			for( int i = 0; i < n; i++ )
				offsets[i] = (double) i / ( n - 1 );
			return new Gradient( inType, Angle.cZero, inColors, offsets );
		}
		// the colours run from the edges to a centre band 0.1 wide
		double[] half = new double[n];
		for( int i = 0; i < n; i++ )
			half[i] = 0.45 * i / ( n - 1 );
		return mirror( inType, Angle.cZero, inColors, half );
	}

	/**
	 * @return A gradient whose stops are the given ones (offsets below 0.5) and their mirror images
	 */
	private static Gradient mirror( final Type inType, final Angle inRotation, final Color[] inColors, final double[] inHalfOffsets )
	{
		int n = inColors.length;
		Color[] colors = new Color[2 * n];
		double[] offsets = new double[2 * n];
		for( int i = 0; i < n; i++ )
		{
			colors[i] = colors[2 * n - 1 - i] = inColors[i];
			offsets[i] = inHalfOffsets[i];
			offsets[2 * n - 1 - i] = 1 - inHalfOffsets[i];
		}
		return new Gradient( inType, inRotation, colors, offsets );
	}

	public Type getType()
	{
		return type;
	}

	public Angle getRotation()
	{
		return rotation;
	}

	public int getStopCount()
	{
		return offsets.length;
	}

	public SubxColor getStopColor( final int inIndex )
	{
		return colors[inIndex];
	}

	public double getStopOffset( final int inIndex )
	{
		return offsets[inIndex];
	}

	public double[] getOffsets()
	{
		return offsets.clone();
	}

	/**
	 * @return The colour the gradient has at the offset, between the stops around it
	 */
	public SubxColor getColorAt( final double inOffset )
	{
		if( inOffset <= offsets[0] ) return colors[0];
		for( int i = 1; i < offsets.length; i++ )
		{
			if( inOffset <= offsets[i] )
			{
				float t = (float) ( ( inOffset - offsets[i - 1] ) / ( offsets[i] - offsets[i - 1] ) );
				Color a = colors[i - 1], b = colors[i];
				return new SubxColor( Math.round( a.getRed() + t * ( b.getRed() - a.getRed() ) ), Math.round( a.getGreen() + t * ( b.getGreen() - a.getGreen() ) ),
						Math.round( a.getBlue() + t * ( b.getBlue() - a.getBlue() ) ), Math.round( a.getAlpha() + t * ( b.getAlpha() - a.getAlpha() ) ) );
			}
		}
		return colors[colors.length - 1];
	}

	/**
	 * @return Whether a stop may be removed: a gradient keeps two stops (two pairs when mirrored)
	 */
	public boolean canRemoveStops()
	{
		return offsets.length > ( type == Type.Mirrored ? 4 : 2 );
	}

	public Gradient copyChangingType( final Type inType )
	{
		if( inType == type ) return this;
		if( inType == Type.Mirrored )
		{
			// the whole gradient is squeezed into the first half
			double[] half = new double[offsets.length];
			for( int i = 0; i < half.length; i++ )
				half[i] = offsets[i] * 0.45;
			return mirror( inType, rotation, colors, half );
		}
		if( type == Type.Mirrored )
		{
			// the first half is stretched over the whole
			int n = offsets.length / 2;
			double[] stretched = new double[n];
			double last = offsets[n - 1];
			for( int i = 0; i < n; i++ )
				stretched[i] = last == 0 ? i : offsets[i] / last;
			return new Gradient( inType, rotation, Arrays.copyOf( colors, n ), stretched );
		}
		return new Gradient( inType, rotation, colors, offsets );
	}

	public Gradient copyChangingRotation( final Angle inRotation )
	{
		return new Gradient( type, inRotation, colors, offsets );
	}

	/**
	 * @return A copy with the stop's colour changed (and its mirror image's, when mirrored)
	 */
	public Gradient copyChangingColor( final int inIndex, final Color inColor )
	{
		Color[] c = Arrays.copyOf( colors, colors.length, Color[].class );
		c[inIndex] = inColor;
		if( type == Type.Mirrored ) c[c.length - 1 - inIndex] = inColor;
		return new Gradient( type, rotation, c, offsets );
	}

	/**
	 * @return A copy with the stop moved to the offset (and its mirror image to 1 - offset, when
	 *         mirrored); the offset must stay between those of the neighbouring stops
	 */
	public Gradient copyChangingOffset( final int inIndex, final double inOffset )
	{
		double[] o = offsets.clone();
		o[inIndex] = Math.max( 0, Math.min( 1, inOffset ) );
		if( type == Type.Mirrored ) o[o.length - 1 - inIndex] = 1 - o[inIndex];
		return new Gradient( type, rotation, colors, o );
	}

	/**
	 * @return A copy with a stop at the offset, of the colour the gradient has there (and its
	 *         mirror image, when mirrored); this gradient itself when a stop is already that close
	 */
	public Gradient copyAddingStop( final double inOffset )
	{
		double at = Math.max( 0, Math.min( 1, inOffset ) );
		if( type == Type.Mirrored && at > 0.5 ) at = 1 - at;
		if( type == Type.Mirrored && 0.5 - at < cMinGap ) return this;
		for( double o : offsets )
			if( Math.abs( o - at ) < cMinGap ) return this;
		Color color = getColorAt( at );
		Gradient ret = inserting( at, color );
		return type == Type.Mirrored ? ret.inserting( 1 - at, color ) : ret;
	}

	private Gradient inserting( final double inOffset, final Color inColor )
	{
		int i = 0;
		while( i < offsets.length && offsets[i] < inOffset )
			i++;
		Color[] c = new Color[colors.length + 1];
		double[] o = new double[offsets.length + 1];
		System.arraycopy( colors, 0, c, 0, i );
		System.arraycopy( offsets, 0, o, 0, i );
		c[i] = inColor;
		o[i] = inOffset;
		System.arraycopy( colors, i, c, i + 1, colors.length - i );
		System.arraycopy( offsets, i, o, i + 1, offsets.length - i );
		return new Gradient( type, rotation, c, o );
	}

	/**
	 * @return A copy without the stop (and its mirror image, when mirrored)
	 */
	public Gradient copyRemovingStop( final int inIndex )
	{
		int mirror = type == Type.Mirrored ? offsets.length - 1 - inIndex : inIndex;
		int n = offsets.length - ( mirror == inIndex ? 1 : 2 );
		Color[] c = new Color[n];
		double[] o = new double[n];
		int j = 0;
		for( int i = 0; i < offsets.length; i++ )
		{
			if( i == inIndex || i == mirror ) continue;
			c[j] = colors[i];
			o[j++] = offsets[i];
		}
		return new Gradient( type, rotation, c, o );
	}

	/**
	 * @return The end points of the gradient's axis across the rectangle, for the linear kinds
	 */
	public Point2D[] getAxis( final Rectangle2D inBounds )
	{
		double dx = rotation.cos(), dy = rotation.sin();
		double half = ( inBounds.getWidth() * Math.abs( dx ) + inBounds.getHeight() * Math.abs( dy ) ) / 2;
		double cx = inBounds.getCenterX(), cy = inBounds.getCenterY();
		return new Point2D[] { new Point2D.Double( cx - dx * half, cy - dy * half ), new Point2D.Double( cx + dx * half, cy + dy * half ) };
	}

	/**
	 * @return The radius of a radial gradient over the rectangle: half its diagonal
	 */
	public static double getRadius( final Rectangle2D inBounds )
	{
		return Math.max( 0.5, Math.hypot( inBounds.getWidth(), inBounds.getHeight() ) / 2 );
	}

	@Override
	public Paint getPaint( final Shape inShape )
	{
		Rectangle2D b = inShape.getBounds2D();
		float[] fractions = new float[offsets.length];
		for( int i = 0; i < offsets.length; i++ )
			fractions[i] = (float) offsets[i];
		// java.awt wants strictly ascending fractions
		for( int i = 1; i < fractions.length; i++ )
			if( fractions[i] <= fractions[i - 1] ) fractions[i] = Math.nextUp( fractions[i - 1] );
		if( type == Type.Radial )
			return new RadialGradientPaint( new Point2D.Double( b.getCenterX(), b.getCenterY() ), (float) getRadius( b ), fractions, colors );
		Point2D[] axis = getAxis( b );
		if( axis[0].distance( axis[1] ) < 1e-6 ) return getColorAt( 0.5 );
		return new LinearGradientPaint( axis[0], axis[1], fractions, colors );
	}

	@Override
	public void fill( final Graphics2D inGraphics, final Shape inShape )
	{
		Paint old = inGraphics.getPaint();
		inGraphics.setPaint( getPaint( inShape ) );
		inGraphics.fill( inShape );
		inGraphics.setPaint( old );
	}

	@Override
	public Gradient darker( final float inFactor )
	{
		Color[] c = new Color[colors.length];
		for( int i = 0; i < c.length; i++ )
			c[i] = colors[i].darker( inFactor );
		return new Gradient( type, rotation, c, offsets );
	}

	/**
	 * Paints over the user bounds of what is drawn.
	 */
	@Override
	public PaintContext createContext( final java.awt.image.ColorModel inModel, final Rectangle inDeviceBounds, final Rectangle2D inUserBounds,
			final AffineTransform inTransform, final RenderingHints inHints )
	{
		return getPaint( inUserBounds ).createContext( inModel, inDeviceBounds, inUserBounds, inTransform, inHints );
	}

	@Override
	public int getTransparency()
	{
		for( Color c : colors )
			if( c.getAlpha() != 255 ) return TRANSLUCENT;
		return OPAQUE;
	}

	@Override
	public boolean equals( final Object inOther )
	{
		if( !( inOther instanceof Gradient ) ) return false;
		Gradient g = (Gradient) inOther;
		return g.type == type && g.rotation.equals( rotation ) && Arrays.equals( g.colors, colors ) && Arrays.equals( g.offsets, offsets );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( type, rotation, Arrays.hashCode( colors ), Arrays.hashCode( offsets ) );
	}
}
