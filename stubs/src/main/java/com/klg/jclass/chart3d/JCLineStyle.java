// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/** How lines are drawn: width, colour and pattern (kept, drawn solid). */
public class JCLineStyle
{
	private int width;
	private Color color;
	private final int pattern;

	public JCLineStyle( final int width, final Color color, final int pattern )
	{
		this.width = width;
		this.color = color;
		this.pattern = pattern;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth( final int width )
	{
		this.width = width;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor( final Color color )
	{
		this.color = color;
	}

	/** Sets gc up to draw the line; false when nothing is to be drawn. */
	public boolean updateGraphics( final Graphics gc )
	{
		gc.setColor( getColor() );
		if ( gc instanceof Graphics2D )
			( (Graphics2D) gc ).setStroke( new BasicStroke( getWidth() ) );
		return true;
	}
}
