/*
 * Fills shapes with a pattern repeated in one colour, by drawing the pattern once into a
 * transparent ARGB tile when the paint is made and tiling it with a TexturePaint. Every Paint
 * entry point (fill, getPaint, createContext) hands back or delegates to that single texture, so
 * the tile is never redrawn. A darker paint is a new instance with the same pattern and a rebuilt
 * tile. Two paints are equal when colour and pattern are equal.
 */
package com.dornelix.general.core.api.paint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.Objects;

/**
 * A paint that repeats a pattern tile drawn in one colour over a transparent ground.
 */
public class PatternPaint implements SubxPaint
{
	private final Color color;

	private final IPattern pattern;

	private final TexturePaint texture;

	protected PatternPaint( final Color inColor, final IPattern inPattern )
	{
		color = inColor;
		pattern = inPattern;
		Dimension size = inPattern.getPatternSize();
		// BufferedImage rejects zero or negative sizes, so a 0x0 pattern still gets a 1x1 tile;
		// the fill rectangle keeps the pattern's own size.
		BufferedImage tile = new BufferedImage( Math.max( 1, size.width ), Math.max( 1, size.height ), BufferedImage.TYPE_INT_ARGB );
		Graphics2D g = tile.createGraphics();
		try
		{
			g.setColor( inColor );
			inPattern.fill( g, new Rectangle( 0, 0, size.width, size.height ) );
		}
		finally
		{
			g.dispose();
		}
		// Anchoring the tile at 0,0 aligns the repeat to the user-space origin: an 8x8 tile starts
		// at x = 0, 8, 16 whatever shape is filled.
		texture = new TexturePaint( tile, new Rectangle( 0, 0, tile.getWidth(), tile.getHeight() ) );
	}

	public static SubxPaint create( final Color inColor, final IPattern inPattern )
	{
		return new PatternPaint( inColor, inPattern );
	}

	public Color getColor()
	{
		return color;
	}

	public IPattern getPattern()
	{
		return pattern;
	}

	@Override
	public void fill( final Graphics2D inGraphics, final Shape inShape )
	{
		// The caller's paint is put back afterwards, as SubxPaint.fill promises.
		Paint old = inGraphics.getPaint();
		inGraphics.setPaint( texture );
		inGraphics.fill( inShape );
		inGraphics.setPaint( old );
	}

	@Override
	public SubxPaint darker( final float inFactor )
	{
		// Only the colour changes; the constructor draws a new tile from the same pattern.
		return new PatternPaint( SubxColor.wrap( color ).darker( inFactor ), pattern );
	}

	@Override
	public Paint getPaint( final Shape inShape )
	{
		// The shape is ignored, because the tiling is tied to the origin, not to the shape's
		// bounds.
		return texture;
	}

	@Override
	public PaintContext createContext( final ColorModel inModel, final Rectangle inDeviceBounds, final Rectangle2D inUserBounds,
			final AffineTransform inTransform, final RenderingHints inHints )
	{
		return texture.createContext( inModel, inDeviceBounds, inUserBounds, inTransform, inHints );
	}

	@Override
	public int getTransparency()
	{
		// The tile's ground is fully transparent, so the paint is never opaque.
		return TRANSLUCENT;
	}

	@Override
	public boolean equals( final Object inOther )
	{
		return inOther instanceof PatternPaint && ( (PatternPaint) inOther ).color.equals( color ) && ( (PatternPaint) inOther ).pattern.equals( pattern );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( color, pattern );
	}
}
