package com.dornelix.general.core.api.paint;

import java.awt.Color;
import java.awt.GradientPaint;

/**
 * Static helpers for paints.
 */
public class PaintUtilities
{
	/**
	 * @return The single colour that best stands for the paint: the colour itself, a pattern's
	 *         colour, a gradient's middle colour, gray for other paints; null for null
	 */
	public static SubxColor getBestMatchingColor( final Object inPaint )
	{
		if( inPaint == null ) return null;
		if( inPaint instanceof Color ) return SubxColor.wrap( (Color) inPaint );
		if( inPaint instanceof Gradient ) return ( (Gradient) inPaint ).getColorAt( 0.5 );
		if( inPaint instanceof PatternPaint ) return SubxColor.wrap( ( (PatternPaint) inPaint ).getColor() );
		if( inPaint instanceof GradientPaint )
		{
			Color a = ( (GradientPaint) inPaint ).getColor1(), b = ( (GradientPaint) inPaint ).getColor2();
			return new SubxColor( ( a.getRed() + b.getRed() ) / 2, ( a.getGreen() + b.getGreen() ) / 2, ( a.getBlue() + b.getBlue() ) / 2,
					( a.getAlpha() + b.getAlpha() ) / 2 );
		}
		return SubxColor.wrap( Color.GRAY );
	}
}
