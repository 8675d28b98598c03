// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Color;
import java.awt.Graphics;

/** How point symbols are drawn: a shape (by class name, kept; drawn as a square), colour and size. */
public class JCSymbolStyle
{
	protected Color color;
	private final String shape;
	private int size;

	public JCSymbolStyle( final String shape, final Color color, final int size )
	{
		this.shape = shape;
		this.color = color;
		this.size = size;
	}

	public Color getColor()
	{
		return color;
	}

	public void setSize( final int size )
	{
		this.size = size;
	}

	/** Draws the symbol centred on (x, y), sz pixels across, in col. */
	public void draw( final Graphics gc, final int x, final int y, final int sz, final Color col )
	{
		gc.setColor( col );
		gc.fillRect( x - sz / 2, y - sz / 2, sz, sz );
	}
}
