/*
 * A Swing icon that draws an SVG picture into a box of fixed width and height at the paint
 * position. rescale returns a new icon sharing the same picture, so an existing icon never changes
 * size.
 */
package com.dornelix.general.core.iapi.value;

import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * An icon drawn from an SVG picture at a given size.
 */
public class SubxSVGIcon implements Icon
{
	private final XSVGInstance svg;
	private final int width;
	private final int height;

	public SubxSVGIcon( final XSVGInstance svg, final int width, final int height )
	{
		this.svg = svg;
		this.width = width;
		this.height = height;
	}

	/**
	 * The same picture at another size.
	 */
	public SubxSVGIcon rescale( final int newWidth, final int newHeight )
	{
		return new SubxSVGIcon( svg, newWidth, newHeight );
	}

	public void paintIcon( final Component component, final Graphics graphics, final int x, final int y )
	{
		// Drawing goes on a copy of the graphics, so a transform or clip set by the SVG does not
		// reach the caller; the finally disposes the copy even if drawing throws.
		final Graphics2D g = (Graphics2D) graphics.create();
		try
		{
			svg.draw( g, new Rectangle2D.Double( x, y, width, height ) );
		}
		finally
		{
			g.dispose();
		}
	}

	public int getIconWidth()
	{
		return width;
	}

	public int getIconHeight()
	{
		return height;
	}
}
