/*
 * List cell renderer that fills its cell with a SubxPaint, which may be transparent, before the
 * default renderer draws the text. setBackground calls made by the list are routed into that
 * paint, and setOpaque is ignored.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.DefaultListCellRenderer;

public class SubxDefaultListCellRenderer extends DefaultListCellRenderer {
	protected SubxPaint background;

	public SubxDefaultListCellRenderer() {
		super();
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
		// The fill comes first so the text and icon drawn by the superclass land on top; a null
		// paint leaves the cell see-through.
		if (background != null) {
			background.fill((Graphics2D) g, new SubxRectangle(0.0, 0.0,
					getWidth(), getHeight()));
		}
		super.paintComponent(g);
	}
}
