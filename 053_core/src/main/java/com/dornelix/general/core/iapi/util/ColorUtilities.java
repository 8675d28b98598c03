package com.dornelix.general.core.iapi.util;

import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * The colours of selection and highlighting, and arithmetic on colours. Blending amounts run from
 * 0 (the first colour) to 1 (the second).
 */
public final class ColorUtilities
{
	public static final SubxColor cTransparent = SubxColor.TRANSPARENT;

	private static final Color cSelectionBaseColor = new Color( 56, 117, 215 );

	/**
	 * The background of selected items.
	 */
	public static final Color cSelectedColor = new Color( 181, 213, 255 );

	public static final Color cSelectionHandleOutlineColor = new Color( 26, 64, 128 );

	/**
	 * The end colour of secondary (less prominent) handles and drag bars.
	 */
	public static final Color cSecondaryGradientEndColor = new Color( 128, 128, 128 );

	/**
	 * The colour highlighted items are tinted with.
	 */
	public static final Color cHighlitColor = new Color( 255, 236, 139 );

	/**
	 * A see-through highlight to paint over items.
	 */
	public static final Color cHighlitOverlay = new Color( 255, 215, 0, 96 );

	private static final float[] sSelectionHSB = getHSBValues( cSelectionBaseColor );

	private ColorUtilities()
	{
	}

	public static Color getSelectionBaseColor()
	{
		return cSelectionBaseColor;
	}

	public static float getSelectionHue()
	{
		return sSelectionHSB[ 0 ];
	}

	public static float getSelectionSaturation()
	{
		return sSelectionHSB[ 1 ];
	}

	public static float getSelectionBrightness()
	{
		return sSelectionHSB[ 2 ];
	}

	public static float[] getHSBValues( final Color color )
	{
		return Color.RGBtoHSB( color.getRed(), color.getGreen(), color.getBlue(), null );
	}

	/**
	 * The colour as it shows when selected: tinted a third of the way towards the selection colour.
	 */
	public static Color selectedColor( final Color color )
	{
		return color == null ? cSelectedColor : interpolate( color, cSelectionBaseColor, 0.33 );
	}

	public static SubxColor selectedColor( final SubxColor color )
	{
		return SubxColor.wrap( selectedColor( (Color) color ) );
	}

	/**
	 * The colour as it shows when highlighted: half way towards the highlight colour.
	 */
	public static Color highlitColor( final Color color )
	{
		return color == null ? cHighlitColor : interpolate( color, cHighlitColor, 0.5 );
	}

	public static SubxColor highlitColor( final SubxColor color )
	{
		return SubxColor.wrap( highlitColor( (Color) color ) );
	}

	/**
	 * The paint with each of its colours selected; the selection colour for no paint.
	 */
	public static SubxPaint selectedPaint( final SubxPaint paint )
	{
		return paint == null ? SubxColor.wrap( cSelectedColor ) : PaintUtilities.mapColors( paint, ColorUtilities::selectedColor );
	}

	public static SubxPaint highlitPaint( final SubxPaint paint )
	{
		return paint == null ? SubxColor.wrap( cHighlitColor ) : PaintUtilities.mapColors( paint, ColorUtilities::highlitColor );
	}

	/**
	 * The colour with its opacity set to alpha (0 to 1).
	 */
	public static Color fadeColor( final Color color, final float alpha )
	{
		return new Color( color.getRed(), color.getGreen(), color.getBlue(), Math.round( Math.max( 0, Math.min( 1, alpha ) ) * 255 ) );
	}

	/**
	 * The colour with red, green and blue multiplied by the factor (0.9 darkens a little).
	 */
	public static Color darker( final Color color, final float factor )
	{
		return adjustRGB( color, factor, factor, factor );
	}

	public static Color adjustRGB( final Color color, final float red, final float green, final float blue )
	{
		return new Color( clamp( color.getRed() * red ), clamp( color.getGreen() * green ), clamp( color.getBlue() * blue ), color.getAlpha() );
	}

	/**
	 * The blend of two colours, opacity included.
	 */
	public static Color interpolate( final Color from, final Color to, final double amount )
	{
		return new Color( clamp( from.getRed() + ( to.getRed() - from.getRed() ) * amount ), clamp( from.getGreen() + ( to.getGreen() - from.getGreen() ) * amount ),
			clamp( from.getBlue() + ( to.getBlue() - from.getBlue() ) * amount ), clamp( from.getAlpha() + ( to.getAlpha() - from.getAlpha() ) * amount ) );
	}

	/**
	 * The colour over painted with another at the given opacity (0 to 1); the base's opacity is
	 * kept.
	 */
	public static Color soverColor( final Color base, final Color over, final float opacity )
	{
		final Color blend = interpolate( base, over, opacity );
		return new Color( blend.getRed(), blend.getGreen(), blend.getBlue(), base.getAlpha() );
	}

	/**
	 * Whether the first colour looks darker than the second.
	 */
	public static boolean colorIsDarker( final Color a, final Color b )
	{
		return luminance( a ) < luminance( b );
	}

	/**
	 * The two ends of an automatic gradient from the colour: a lighter tint, then a darker shade.
	 */
	public static Color[] deriveGradientColors( final Color color )
	{
		return new Color[] { interpolate( color, Color.WHITE, 0.4 ), darker( color, 0.85f ) };
	}

	/**
	 * The fill of a selection handle over the rectangle: light at the top, selection colour (grey
	 * for a secondary handle) at the bottom.
	 */
	public static Paint getSelectionHandlePaint( final int x, final int y, final int width, final int height, final boolean secondary )
	{
		final Color end = secondary ? cSecondaryGradientEndColor : cSelectionBaseColor;
		return new GradientPaint( x, y, interpolate( end, Color.WHITE, 0.7 ), x, y + height, end );
	}

	public static Paint getSelectionHandlePaint( final Shape shape, final boolean secondary )
	{
		final Rectangle2D bounds = shape.getBounds2D();
		return getSelectionHandlePaint( (int) bounds.getX(), (int) bounds.getY(), (int) Math.ceil( bounds.getWidth() ), (int) Math.ceil( bounds.getHeight() ), secondary );
	}

	private static double luminance( final Color color )
	{
		return 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
	}

	private static int clamp( final double value )
	{
		return (int) Math.round( Math.max( 0, Math.min( 255, value ) ) );
	}
}
