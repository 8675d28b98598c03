package com.dornelix.canvas.ui.api;

import java.awt.Graphics2D;

/**
 * IDragLayerPainter is implemented by any object wishing to paint on the 
 * UI component drag layer.  
 */
public interface IDragLayerPainter
{
	/**
	 * Draws onto the drag layer with g2 for a painter registered through
	 * XCanvasComponent.registerPainter.
	 */
	public void paintInDragLayer(Graphics2D g2);
}
