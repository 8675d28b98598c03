// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

/** How areas are filled and outlined. Patterns are kept but drawn solid. */
public class JCFillStyle
{
	protected Color color;
	protected Color backgroundColor;
	protected int pattern;

	public JCFillStyle( final Color color, final int pattern )
	{
		this.color = color;
		this.pattern = pattern;
	}

	public Color getColor()
	{
		return color;
	}

	public Color getBackground()
	{
		return backgroundColor;
	}

	public void setPattern( final int pattern )
	{
		this.pattern = pattern;
	}

	/** Sets gc up to fill; false when nothing is to be filled. */
	public boolean updateGraphics( final Graphics gc )
	{
		gc.setColor( getColor() );
		return true;
	}

	public boolean updateGraphicsToHighlight( final Graphics gc )
	{
		gc.setColor( getColor().brighter() );
		return true;
	}

	public boolean updateGraphicsToShadow( final Graphics gc )
	{
		gc.setColor( getColor().darker() );
		return true;
	}

	/** Outlines edge index of poly, from that vertex to the next. */
	public void drawOutlineLine( final Graphics gc, final Polygon poly, final int index, final int dataSeries,
		final Color highlightColor )
	{
		int next = ( index + 1 ) % poly.npoints;
		gc.setColor( outline( highlightColor ) );
		gc.drawLine( poly.xpoints[index], poly.ypoints[index], poly.xpoints[next], poly.ypoints[next] );
	}

	public void drawOutlinePolygon( final Graphics gc, final Polygon poly, final Color color )
	{
		gc.setColor( outline( color ) );
		gc.drawPolygon( poly );
	}

	public void drawOutlineRect( final Graphics gc, final int x, final int y, final int width, final int height,
		final Color highlightColor )
	{
		gc.setColor( outline( highlightColor ) );
		gc.drawRect( x, y, width, height );
	}

	/** A 32 by 16 swatch of the fill, for legends. */
	public BufferedImage makeBufferedImage()
	{
		BufferedImage image = new BufferedImage( 32, 16, BufferedImage.TYPE_INT_RGB );
		Graphics g = image.getGraphics();
		g.setColor( getColor() );
		g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
		g.dispose();
		return image;
	}

	private static Color outline( final Color color )
	{
		return color != null ? color : Color.black;
	}
}
