/*
 * Border for a scroll pane that draws thin lines along the top and bottom edges, and optionally
 * the right edge, as the Style selects. The lines are first painted in the pane's background
 * colour. While the vertical scroll bar is visible, they are overdrawn with the shadow colour
 * above and below the bar, and if the bar is enabled, in the chosen colour starting gap pixels
 * from the left. The insets reserve one pixel for each drawn edge.
 */
package com.sytalin.ui.iapi.general;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class CustomVerticalScrollBorder extends AbstractBorder {
	public static enum Style {
		TOP_ONLY,
		BOTTOM_ONLY,
		TOP_AND_BOTTOM,
		TOP_BOTTOM_AND_RIGHT;
		
		public boolean drawTop() {
			return this == TOP_ONLY || this == TOP_AND_BOTTOM || this == TOP_BOTTOM_AND_RIGHT;
		}
		
		public boolean drawBottom() {
			return this == BOTTOM_ONLY || this == TOP_AND_BOTTOM || this == TOP_BOTTOM_AND_RIGHT;
		}
		
		public boolean drawRight() {
			return this == TOP_BOTTOM_AND_RIGHT;
		}
	}
	
	private Color color;
	private Style style;
	private int gap;
	
	public CustomVerticalScrollBorder(JScrollPane client) {
		this(client, UIManager.getColor("ScrollBar.thumbDarkShadow"), Style.TOP_AND_BOTTOM, 0);
	}
	
	public CustomVerticalScrollBorder(JScrollPane client, Color color, Style style, int gap) {
		this.color = color;
		this.style = style;
		this.gap = gap;
		// Repaints the pane on every viewport change, so the lines follow the scroll bar's
		// visibility and enabled state.
		client.getViewport().addChangeListener(__ -> client.repaint());
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// The border only works on a JScrollPane; any other component fails this cast.
		JScrollPane scrollPane = (JScrollPane) c;
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		
		g.setColor(scrollPane.getBackground());
		if (style.drawTop()) {
			// drawRect with height 1 covers two pixel rows, here y and y+1; at y+height-2 the same
			// call covers the last two rows.
			g.drawRect(x, y, width, 1);
		}
		if (style.drawBottom()) {
			g.drawRect(x, y + height - 2, width, 1);
		}
		
		if (scrollBar.isVisible()) {
			g.setColor(UIManager.getColor("ScrollBar.thumbDarkShadow"));
			g.drawRect(x + width - scrollBar.getWidth(), y, scrollBar.getWidth(), 1);
			g.drawRect(x + width - scrollBar.getWidth(), y + height - 2, scrollBar.getWidth(), 1);
			
			if (style.drawRight()) {
				g.drawRect(x + width - 1, y, 1, height);
			}
			
			if (scrollBar.isEnabled()) {
				g.setColor(color);
				if (style.drawTop()) {
					g.drawRect(x + gap, y, width - gap, 1);
				}
				if (style.drawBottom()) {
					g.drawRect(x + gap, y + height - 2, width - gap, 1);
				}
			}
		}
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.bottom = 0;
		insets.top = 0;
		insets.left = 0;
		insets.right = 0;
		if (style.drawRight()) {
			insets.right = 1;
		}
		if (style.drawTop()) {
			insets.top = 1;
		}
		if (style.drawBottom()) {
			insets.bottom = 1;
		}
		return insets;
	}
}
