package com.sytalin.render.api.grid;

import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * An ICellPainter is a simple object that understands how to paint a given cell. Unlike ICellRenderer, this is also
 * extensible so that it may receive UI context information, such as whether the grid is highlit.
 * <p>
 * Generic over the UI context type as all ICellRenderer and ICellEditor instances are also ICellPainters. A painter
 * that leaves the background or the contents alone passes them down the chain (the defaults).
 * 
 */
public interface ICellPainter<C extends QCellContext> extends IPluginReferencable
{
	/**
	 * Paint the background for the given context.
	 * 
	 * @param g the graphics context
	 * @param dirtyRect the cell's bounds
	 * @param cellContext the rendering context to use
	 * @param renderContext to query for the paintable context
	 */
	default void paintBackground(Graphics g, Rectangle dirtyRect, C cellContext, QRenderContext<C> renderContext)
	{
		renderContext.paintBackground(g, dirtyRect, cellContext);
	}

	/**
	 * Paint the content for this cell.
	 * 
	 * @param g the graphics context
	 * @param dirtyRect the cell's bounds
	 * @param cellContext the rendering context to use
	 * @param renderContext the rendering context to use
	 */
	default void paintContents(Graphics g, Rectangle dirtyRect, C cellContext, QRenderContext<C> renderContext)
	{
		renderContext.paintContents(g, dirtyRect, cellContext);
	}

	/**
	 * @return a copy of this painter
	 */
	public abstract ICellPainter<C> copy();
}
