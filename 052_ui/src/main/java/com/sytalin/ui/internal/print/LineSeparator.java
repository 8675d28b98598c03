/*
 * Draws a light grey horizontal line through the vertical middle of its bounds, inset 2 pixels at
 * each end, with a preferred size of 10 by 16 pixels.
 */
package com.sytalin.ui.internal.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class LineSeparator extends JComponent
{
	public LineSeparator()
	{
		this.setPreferredSize(new Dimension(10, 16));
	}
	
	protected void paintComponent(Graphics g)
	{
		Rectangle bounds = this.getBounds();
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(2, bounds.height/2, bounds.width - 2, bounds.height/2);	}
}
