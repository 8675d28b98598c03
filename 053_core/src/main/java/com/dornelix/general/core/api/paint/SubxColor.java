package com.dornelix.general.core.api.paint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A Color that is a {@link SubxPaint}.
 */
public class SubxColor extends Color implements SubxPaint
{
	private static final long serialVersionUID = 1L;

	public static final SubxColor WHITE = new SubxColor( 255, 255, 255 );

	public static final SubxColor white = WHITE;

	/** Fully transparent: the "none" paint */
	public static final SubxColor TRANSPARENT = new SubxColor( 0, 0, 0, 0 );

	public static final SubxColor transparent = TRANSPARENT;

	public SubxColor( final int inRGB )
	{
		super( inRGB );
	}

	public SubxColor( final int inRGBA, final boolean inHasAlpha )
	{
		super( inRGBA, inHasAlpha );
	}

	public SubxColor( final int inRed, final int inGreen, final int inBlue )
	{
		super( inRed, inGreen, inBlue );
	}

	public SubxColor( final int inRed, final int inGreen, final int inBlue, final int inAlpha )
	{
		super( inRed, inGreen, inBlue, inAlpha );
	}

	/**
	 * @return The colour as a SubxColor (itself if it is one), or null for null
	 */
	public static SubxColor wrap( final Color inColor )
	{
		if( inColor == null || inColor instanceof SubxColor ) return (SubxColor) inColor;
		return new SubxColor( inColor.getRGB(), true );
	}

	/**
	 * @return Whether both are null or have the same red, green, blue and alpha
	 */
	public static boolean isSameColor( final Color inA, final Color inB )
	{
		if( inA == null || inB == null ) return inA == inB;
		return inA.getRGB() == inB.getRGB();
	}

	@Override
	public void fill( final Graphics2D inGraphics, final Shape inShape )
	{
		Paint old = inGraphics.getPaint();
		inGraphics.setPaint( this );
		inGraphics.fill( inShape );
		inGraphics.setPaint( old );
	}

	@Override
	public SubxColor darker( final float inFactor )
	{
		return new SubxColor( Math.min( 255, Math.round( getRed() * inFactor ) ), Math.min( 255, Math.round( getGreen() * inFactor ) ),
				Math.min( 255, Math.round( getBlue() * inFactor ) ), getAlpha() );
	}

	@Override
	public Paint getPaint( final Shape inShape )
	{
		return this;
	}
}
