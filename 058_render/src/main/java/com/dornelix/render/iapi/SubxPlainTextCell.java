package com.dornelix.render.iapi;

import com.dornelix.render.api.WrapStyle;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Measures plain text laid out in a cell.
 */
public final class SubxPlainTextCell
{
	private SubxPlainTextCell()
	{
	}

	/**
	 * The bounds of the text laid out from the top left of the rectangle: as wide as its widest
	 * line and one line height per line. With INSIDE_LONG_WORDS the text wraps between words to the
	 * rectangle's width, and inside words wider than it.
	 * @param fractionalMetrics whether widths are measured with fractional metrics
	 */
	public static Rectangle2D getTextBounds( final Graphics g, final Font font, final String text, final Rectangle rect, final WrapStyle wrap, final boolean fractionalMetrics )
	{
		final Object antialias = g instanceof Graphics2D ? ( (Graphics2D) g ).getRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING ) : null;
		final FontRenderContext context = new FontRenderContext( null, antialias == RenderingHints.VALUE_TEXT_ANTIALIAS_ON, fractionalMetrics );
		final double lineHeight = font.getLineMetrics( "Xg", context ).getHeight();
		double width = 0;
		int lines = 0;
		for( final String paragraph : ( text == null ? "" : text ).split( "\n", -1 ) )
		{
			if( wrap != WrapStyle.INSIDE_LONG_WORDS )
			{
				width = Math.max( width, width( font, paragraph, context ) );
				lines++;
				continue;
			}
			String line = "";
			for( final String word : paragraph.split( "(?<= )" ) )
			{
				String candidate = line + word;
				if( !line.isEmpty() && width( font, candidate.trim(), context ) > rect.width )
				{
					width = Math.max( width, width( font, line.trim(), context ) );
					lines++;
					candidate = word;
				}
				// a word wider than the cell is broken inside
				while( candidate.length() > 1 && width( font, candidate.trim(), context ) > rect.width )
				{
					int end = candidate.length() - 1;
					while( end > 1 && width( font, candidate.substring( 0, end ), context ) > rect.width )
						end--;
					width = Math.max( width, width( font, candidate.substring( 0, end ), context ) );
					lines++;
					candidate = candidate.substring( end );
				}
				line = candidate;
			}
			width = Math.max( width, width( font, line.trim(), context ) );
			lines++;
		}
		return new Rectangle2D.Double( rect.x, rect.y, width, lines * lineHeight );
	}

	private static double width( final Font font, final String s, final FontRenderContext context )
	{
		return s.isEmpty() ? 0 : font.getStringBounds( s, context ).getWidth();
	}
}
