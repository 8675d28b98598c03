package com.sytalin.render.iapi.spreadsheet;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * What a grid body offers the renderer that paints its cells: where the cells are, repainting, and
 * the component painted into (null where the grid paints without one, e.g. on a canvas).
 */
public interface QGridRendererContext
{
	public int getRow( int y );

	public int getColumn( int x );

	public Rectangle getBounds( int row, int column );

	public void repaint( int row, int column );

	public void repaint();

	public Component getComponent();
}
