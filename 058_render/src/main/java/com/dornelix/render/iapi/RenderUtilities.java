package com.dornelix.render.iapi;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Drawing helpers for cells and widgets.
 */
public final class RenderUtilities
{
	/**
	 * The corner of a cell where a flag (a small triangle marking notes, inputs and the like) is
	 * drawn; NONE draws none. Preferences store it by ordinal, so new values go last.
	 */
	public enum FlagLocation
	{
		TOP_RIGHT, TOP_LEFT, BOTTOM_LEFT, BOTTOM_RIGHT, NONE
	}

	/** The length of a flag's sides at scale 1 */
	private static final int cFlagSize = 6;

	private static final String cEllipsis = "...";

	private RenderUtilities()
	{
	}

	/**
	 * The text as it fits the width in the font of g: whole, or cut and ended with "...". A width
	 * too small even for "..." gives the empty string.
	 */
	public static String layoutContrainedString( final String text, final Graphics g, final int width )
	{
		if( text == null )
			return null;
		final FontMetrics metrics = g.getFontMetrics();
		if( metrics.stringWidth( text ) <= width )
			return text;
		final int room = width - metrics.stringWidth( cEllipsis );
		if( room < 0 )
			return "";
		int end = text.length();
		while( end > 0 && metrics.stringWidth( text.substring( 0, end ) ) > room )
			end--;
		return text.substring( 0, end ) + cEllipsis;
	}

	/**
	 * Fills a right triangle in the corner of the rectangle, its sides 6 pixels times the scale.
	 */
	public static void renderFlag( final Graphics g, final Rectangle rect, final Color color, final FlagLocation location, final double scale )
	{
		if( location == null || location == FlagLocation.NONE || color == null )
			return;
		final int size = Math.max( 1, (int) Math.round( cFlagSize * scale ) );
		final int left = rect.x;
		final int right = rect.x + rect.width;
		final int top = rect.y;
		final int bottom = rect.y + rect.height;
		final Polygon flag = new Polygon();
		switch( location )
		{
			case TOP_LEFT:
				flag.addPoint( left, top );
				flag.addPoint( left + size, top );
				flag.addPoint( left, top + size );
				break;
			case TOP_RIGHT:
				flag.addPoint( right, top );
				flag.addPoint( right, top + size );
				flag.addPoint( right - size, top );
				break;
			case BOTTOM_LEFT:
				flag.addPoint( left, bottom );
				flag.addPoint( left, bottom - size );
				flag.addPoint( left + size, bottom );
				break;
			default:
				flag.addPoint( right, bottom );
				flag.addPoint( right - size, bottom );
				flag.addPoint( right, bottom - size );
				break;
		}
		final Color old = g.getColor();
		g.setColor( color );
		g.fillPolygon( flag );
		g.setColor( old );
	}
}
