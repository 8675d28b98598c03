/*
 * Restyles the SwingX task pane with a flat title bar 20 pixels high, square corners, no content
 * padding and a one-pixel frame in the title colour along both sides and the bottom. The nested
 * border picks the title fill and text colours from the hover and collapsed state. It draws a
 * small arrow only while the mouse is over the title, unless the experimental UX preference is on.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.preferences.SubxLabsPreferences;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.plaf.basic.BasicTaskPaneUI;

public class SubxTaskPaneUI extends BasicTaskPaneUI {
	/**
	 * Read once when the class loads, so it holds whatever colour the look and feel gave this key
	 * at that moment; it is the arrow colour.
	 */
	public static final Color HIGHLIGHT = UIManager.getColor("TaskPane.highlight");

	public SubxTaskPaneUI() {
		titleHeight = 20;
		// With a round height of zero, the rounded fill in paintTitleBackground is zero pixels
		// tall and the plain rectangle covers the whole title from the top.
		roundHeight = 0;
	}

	@Override
	protected Border createContentPaneBorder() {
		return new EmptyBorder(0, 0, 0, 0);
	}

	@Override
	protected Border createPaneBorder() {
		return new SubxPaneBorder();
	}

	protected class SubxPaneBorder extends BasicTaskPaneUI.PaneBorder {
		protected SubxPaneBorder() {
			super();
		}

		protected void paintTitleBackground(JXTaskPane group, Graphics g) {
			Color oldColor = g.getColor();
			g.setColor(getBackgroundColor(group));
			g.fillRoundRect(0, 0, group.getWidth(), getRoundHeight() * 2, getRoundHeight(), getRoundHeight());
			// The side and bottom strips drawn next are one pixel thick, matching the insets of 1
			// returned by getBorderInsets.
			g.fillRect(0, getRoundHeight(), group.getWidth(), titleHeight - getRoundHeight());
			// Left
			g.fillRect(0, 0, 1, group.getHeight());
			// Right
			g.fillRect(group.getWidth() - 1, 0, group.getWidth(), group.getHeight());
			// Bottom
			g.fillRect(0, group.getHeight() - 1, group.getWidth(), 1);
			g.setColor(oldColor);
		}

		protected Color getBackgroundColor(JXTaskPane group) {
			Color c;
			if (group.isSpecial()) {
				c = specialTitleBackground;
			} else {
				// Hack to handle mouse over
				if (!mouseOver && group.isCollapsed()) {
					// A collapsed pane that is not hovered gets the gradient start colour;
					// hovering or expanding switches to the end colour.
					c = titleBackgroundGradientStart;
				} else {
					c = titleBackgroundGradientEnd;
				}
			}
			return c;
		}

		@Override
		public Insets getBorderInsets(Component c) {
			// The top inset reserves the title height so content starts below the title bar.
			return new Insets(getTitleHeight(c), 1, 1, 1);
		}

		protected void paintTitle(JXTaskPane group, Graphics g, Color textColor, int x, int y, int width, int height) {
			configureLabel(group);
			label.setForeground(getForgroundColor(group));
			FontUtilities.setupAntialiasing(g, label.getFont());
			// The label paints at its own origin, so the graphics is shifted to the title position
			// and shifted back afterwards for later painting.
			g.translate(x, y);
			label.setBounds(0, 0, width, height);
			label.paint(g);
			g.translate(-x, -y);
		}

		protected Color getForgroundColor(JXTaskPane group) {
			Color c;
			// With experimental UX the text keeps the plain colour whatever the state.
			if (!SubxLabsPreferences.getPreferences().isUseExperimentalUX()) {
				// Highlight the text on mouse over or when expanded
				if (mouseOver || !group.isCollapsed()) {
					c = titleOver;
				} else {
					c = titleForeground;
				}
			} else {
				c = titleForeground;
			}
			return c;
		}

		/**
		 * Left empty so no focus mark is drawn.
		 */
		protected void paintFocus(Graphics g, Color paintColor, int x, int y, int width, int height) {
		}

		protected void paintExpandedControls(JXTaskPane group, Graphics g, int x, int y, int width, int height) {
			// Only show the arrow while the mouse is over the title
			if (!SubxLabsPreferences.getPreferences().isUseExperimentalUX() && mouseOver) {
				Graphics2D g2 = (Graphics2D) g;
				Color oldColor = g.getColor();
				Object oldAntialisingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

				g.setColor(HIGHLIGHT);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				int arrow_width = 8;
				int arrow_height = 4;

				// For x=0, y=0, width=20, height=20 the points are xs {6,14,10}, top 8 and bottom
				// 12, which gives an 8 by 4 triangle centred in the area.
				int[] xs = new int[] { x + (width - arrow_width) / 2, x + (width + arrow_width) / 2, x + width / 2 };
				int top = y + (height - arrow_height) / 2;
				int bottom = y + (height + arrow_height) / 2;
				int[] ys;
				// Collapsed gives two top corners and a lower tip, so the arrow points down;
				// expanded points up.
				if (group.isCollapsed()) {
					ys = new int[] { top, top, bottom };
				} else {
					ys = new int[] { bottom, bottom, top };
				}

				g.fillPolygon(xs, ys, 3);
				g.setColor(oldColor);

				// Restores the saved hint because the graphics is shared with the rest of the
				// painting.
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialisingHint);
			}
		}

		protected boolean isMouseOverBorder() {
			return true;
		}

	}
}
