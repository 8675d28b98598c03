/*
 * Strokes a nested set of one-pixel rounded-rectangle outlines, each inset half a pixel from the
 * one before. Each outline is painted with a gradient from an upper-left color to a lower-right
 * color, and the alpha of both colors can fade across the strokes. The one-pixel stroke and
 * SrcOver composite set here stay on the graphics after the call.
 */
package com.dornelix.general.ui.iapi;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class BezeledRoundedRectangleDrawer
{
    static final int  cNoFade  = 0;
    static final int  cFadeIn  = 1;
	static final int  cFadeOut = 2;
    
    public static void drawRoundRectangleBezel(
    	Graphics2D  graphics, 
    	float       x, 
    	float       y, 
    	float       width, 
    	float       height, 
    	float       radius, 
    	int         strokeCount, 
    	Color       upperLeftColor, 
    	Color       lowerRightColor,
		int			fadeType)
    {
		float	   	diameter = 2.0f * radius;
		
		graphics.setStroke(new BasicStroke(1.0f));
		graphics.setComposite(AlphaComposite.SrcOver);
		
		float	   	midX = x + width / 2.0f - 0.5f;
		float	   	midY = y + height / 2.0f - 0.5f;
		float	   	halfRadius = radius / 2.0f;
    
		for ( int stroke = 0; stroke < strokeCount; stroke++ )
		{
			// With x 0, width 20 and strokeCount 3 the outlines span 0..20, 0.5..19.5 and 1..19. A
			// strokeCount of 0 draws nothing, and the corner diameter stays 2 * radius for every
			// stroke.
			float	   	increment = 0.5f * stroke;
			float	   	left = x + increment;
			float	   	right = x + width - increment;
			float	   	top = y + increment;
			float	   	bottom = y + height - increment;
			// The gradient axis follows the outline's aspect: for a 20 by 10 outline and radius 8
			// the ratio is 0.5, so the gradient runs from (midX - 2, midY - 4) to (midX + 2, midY
			// + 4).
			float	   	gradientRatio = (bottom - top) / (right - left);
			float	   	gradientX1 = midX - gradientRatio * halfRadius;
			float	   	gradientY1 = midY - halfRadius;
			float	   	gradientX2 = midX + gradientRatio * halfRadius;
			float	   	gradientY2 = midY + halfRadius;
			
			Color	   	newUpperLeft;
			Color		newLowerRight;
			
			if ( fadeType == cNoFade )
			{
				newUpperLeft = upperLeftColor;
				newLowerRight = lowerRightColor;
			}
			else
			{
				float	   	fadeRatio;
				
				// With 4 strokes, fade-out scales alpha by 1, 0.75, 0.5 and 0.25 from the outer
				// stroke inward. Any other non-zero fadeType fades in by 0.25, 0.5, 0.75 and 1.
				if ( fadeType == cFadeOut )
					fadeRatio = 1.0f - (float)stroke / strokeCount;
				else
					fadeRatio = (float)( stroke + 1 ) / strokeCount;
				
				// The cast truncates toward zero, so alpha 200 at ratio 0.75 gives 150 and alpha 1
				// at 0.25 gives 0.
				int     	alphaUpperLeft = (int)( upperLeftColor.getAlpha() * fadeRatio );
				int     	alphaLowerRight = (int)( lowerRightColor.getAlpha() * fadeRatio );
					
				newUpperLeft = new Color(upperLeftColor.getRed(), upperLeftColor.getGreen(), upperLeftColor.getBlue(),alphaUpperLeft );
				newLowerRight = new Color(lowerRightColor.getRed(), lowerRightColor.getGreen(), lowerRightColor.getBlue(),alphaLowerRight );
			}
			
			graphics.setPaint(new GradientPaint(gradientX1, gradientY1, newUpperLeft, gradientX2, gradientY2, newLowerRight));
			graphics.draw(new RoundRectangle2D.Float(left, top, right - left, bottom - top, diameter, diameter));
		}
    }
}
