package com.dornelix.general.core.api.paint;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A tile that a {@link PatternPaint} repeats.
 */
public interface IPattern
{
	/**
	 * @return The size of one tile
	 */
	Dimension getPatternSize();

	/**
	 * Draws one tile with the graphics' current colour.
	 * 
	 * @param inBounds the tile's bounds, at the origin
	 */
	void fill( Graphics2D inGraphics, Shape inBounds );
}
