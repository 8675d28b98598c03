package com.dornelix.canvas.render.api;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;

import java.awt.Graphics2D;

/**
 * Draws a canvas object without a user interface, for instance for export.
 */
public interface ICanvasObjectRenderer
{
	/**
	 * Paints the object into the graphics, which are in the object's own coordinates.
	 * @param renderProperties state of this rendering apart from the model (may be empty)
	 */
	void render( Graphics2D graphics, XCanvasObject object, XAnonymousPropertyStore renderProperties );
}
