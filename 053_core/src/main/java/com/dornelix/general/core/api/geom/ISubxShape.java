package com.dornelix.general.core.api.geom;

import java.awt.Shape;

/**
 * A Shape whose bounds and centre come in the Subx geometry types.
 */
public interface ISubxShape extends Shape
{
	@Override
	SubxRectangle getBounds2D();

	/**
	 * @return The centre of the shape's bounds
	 */
	SubxPoint getCenter();

	double getWidth();

	double getHeight();
}
