package com.sytalin.chart2d.ui.iapi;

import java.awt.Paint;
import java.awt.Stroke;

/**
 *  QItemLabelRenderer implements the JFreeChart ItemLabel support
 *	for lines to point outside of bars/pies and for backgrounds
 *	to contrast with the surrounding plot area colors 
 */
public interface QItemLabelRenderer
{
	/**
	 * Gets the paint to use for a label line
	 * @return the paint to use for a label line.
	 */
	public Paint getItemLabelLinePaint();

	/**
	 * Sets the paint to use for an item label line
	 * @param paint
	 */
	public void setItemLabelLinePaint(Paint paint);
	
	/**
	 * Sets the Stroke used by the item label lines
	 * @param s
	 */
	public void setItemLabelLineStroke(Stroke s);
	
	/**
	 * Gets the Stroke used by the item label lines
	 * @return Stroke
	 */
	public Stroke getItemLabelLineStroke();
	
	/**
	 * Gets the paint to use for the item label
	 * background.
	 * @return the paint to use for the item label background
	 */
	public Paint getItemLabelBackground();
	
	/**
	 * Sets the paint to use for the item label background.
	 * @param paint
	 */
	public void setItemLabelBackground(Paint paint);
}
