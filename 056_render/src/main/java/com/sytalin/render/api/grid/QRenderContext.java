package com.sytalin.render.api.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;

/**
 * A QRenderContext provides information about the immediate grid environment for the convenience of the cell renderers.
 * It is also able to delegate rendering operations.
 */
public interface QRenderContext<C extends QCellContext>
{
    /**
     * Values returned by getHeaderAxis: 0 when no header axis is being painted, then row, column
     * and page. Compare results against these names, not raw numbers.
     */
    public static final int cNoAxis = 0;
    public static final int cRowAxis = 1;
    public static final int cColumnAxis = 2;
	public static final int cPageAxis = 3;

	/**
	 * @return an instance of FontRenderContext that is used for metrics
	 */
	FontRenderContext getFontRenderContext();

	/**
	 * @return the current scale factor of a zoomed table
	 */
	double getScale();

	/**
	 * @return The current component.
	 */
	Component getComponent();

	/**
	 * @return The current Graphics Context that will be used for drawing.
	 */
	Graphics getGraphics();

	/**
	 * @return the kind of header axis that the current painting context is painting.
	 */
	int getHeaderAxis();

	/**
	 * Paint the background characteristics of the given context.
	 * @see com.sytalin.ui.api.grid.render.ICellPainter#paintBackground(java.awt.Graphics, java.awt.Rectangle,
	 *      com.sytalin.ui.api.grid.render.QCellContext, com.sytalin.ui.api.grid.render.QRenderContext)
	 */
	void paintBackground(Graphics g, Rectangle bounds, C ctx);

	/**
	 * Paint the content of the given context.
	 * 
	 * @see com.sytalin.ui.api.grid.render.ICellPainter#paintContents(java.awt.Graphics, java.awt.Rectangle,
	 *      com.sytalin.ui.api.grid.render.QCellContext, com.sytalin.ui.api.grid.render.QRenderContext)
	 */
	void paintContents(Graphics g, Rectangle bounds, C ctx);

	/**
	 * Return the preferred width for the given context.
	 * 
	 * @param context the cell context
	 * @param floorWidth the tentative minimum width
	 * @return the preferred width
	 */
	int getPreferredWidth(C context, int floorWidth);

	/**
	 * Return the preferred height for the given context. The floor gives the context a tentative minimum height
	 * that should be considered.
	 * 
	 * @param context the cell context
	 * @param floorHeight the tentative minimum height
	 * @return the preferred height
	 */
	int getPreferredHeight(C context, int floorHeight);

    void reset();
    public QRenderContext<C> createPainterRenderContext();
}
