package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * This Component paints its background with a SubxPaint, which allows
 * transparent backgrounds; the component itself is never opaque and its
 * Swing background is set to transparent.
 * 
 */
public class SubxComponent extends JComponent {
	protected SubxPaint background;

	public SubxComponent() {
		super();
		// super calls bypass the overrides below. The Swing background stays transparent, and the
		// real fill is held in background.
		super.setOpaque(false);
		super.setBackground(ColorUtilities.cTransparent);
	}

	@Override
	public void setBackground(Color bg) {
		// Any Swing colour becomes a SubxPaint painted by paintBackground.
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
		// The background is filled first so children and content draw over it. A null paint fills
		// nothing.
		paintBackground(g);
		super.paintComponent(g);
	}

	protected void paintBackground(Graphics g) {
		if (background != null) {
			background.fill((Graphics2D) g, new SubxRectangle(0.0, 0.0,
					getWidth(), getHeight()));
		}
	}

}
