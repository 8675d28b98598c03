/*
 * Paints a canvas object that has no specific UI. It fills the parent bounds with the model's
 * background, white by default, then writes a label naming the model in its foreground colour,
 * black by default.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.iapi.CanvasObjectUI;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.MultipleValueException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class UnknownCanvasObjectUI extends CanvasObjectUI {

	@Override
	protected void paintSelf(Graphics2D g) {
		Rectangle rect = getParentBounds().getBounds();
		SubxPaint background = SubxColor.WHITE;
		XInternalCanvasObject model = getModel();
		// The single-valued background interface is tried first. The general interface can throw
		// MultipleValueException when the values differ, and the white default is kept in that
		// case.
		if ( model.getInterface(IHasBackground.Single.class) != null ) { 
			background = model.getInterface(IHasBackground.Single.class).getBackgroundColor();
		} else if ( model.getInterface(IHasBackground.class) != null ) {
			try {
				background = model.getInterface(IHasBackground.class).getBackgroundColor();
			} catch ( MultipleValueException e ) {
				// Differing backgrounds leave the white.
			}
		}
		// A null background from the model skips the fill entirely.
		if ( background != null ) {
			background.fill(g, rect);
		}
		Color foreground = Color.BLACK;
		if ( model.getInterface(IHasForeground.Single.class) != null ) {
			foreground = getModel().getInterface(IHasForeground.Single.class).getForegroundColor();
		}
		g.setColor(foreground);
		// The baseline sits 20 below the top but never past the bottom edge. Example: y=100 and
		// height=12 put the baseline at 112 instead of 120.
		g.drawString("Unknown UI for object: " + getModel().toString(), rect.x, Math.min(rect.y+20, rect.y+rect.height));
	}
}
