/*
 * Table cell renderer that paints each cell's background with a SubxPaint that may be transparent.
 * The table's setBackground calls become that paint, and the renderer stays non-opaque.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.table.DefaultTableCellRenderer;

public class SubxDefaultTableCellRenderer extends DefaultTableCellRenderer {
	protected SubxPaint background;

	public SubxDefaultTableCellRenderer() {
		super();
		// Calling super.setOpaque bypasses this class's no-op override, so the renderer starts out
		// non-opaque.
		super.setOpaque(false);
		super.setBackground(ColorUtilities.cTransparent);
	}

	@Override
	public void setBackground(Color bg) {
		setBackgroundPaint(SubxColor.wrap(bg));
	}

	public void setBackgroundPaint(SubxPaint paint) {
		background = paint;
	}

	public void setOpaque(boolean isOpaque) {
		// no op, this object cannot be opaque
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (background != null) {
			background.fill((Graphics2D) g, new SubxRectangle(0.0, 0.0,
					getWidth(), getHeight()));
		}
		super.paintComponent(g);
	}
}
