package com.dornelix.general.core.api.paint;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A Paint that can fill a shape itself and give a plain Paint fitted to a shape.
 */
public interface SubxPaint extends Paint
{
	/**
	 * Fills the shape with this paint, leaving the graphics' paint as it was.
	 */
	void fill( Graphics2D inGraphics, Shape inShape );

	/**
	 * @return A darker paint: the colours scaled by the factor (below 1 darkens)
	 */
	SubxPaint darker( float inFactor );

	/**
	 * @return A Paint that draws this paint over the bounds of the shape
	 */
	Paint getPaint( Shape inShape );
}
