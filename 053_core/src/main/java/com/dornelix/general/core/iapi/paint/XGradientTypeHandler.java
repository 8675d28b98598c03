package com.dornelix.general.core.iapi.paint;

import com.dornelix.general.core.api.paint.Gradient;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Maps between a gradient's offsets and points of the rectangle it is shown in, for editing it.
 */
public interface XGradientTypeHandler
{
	/**
	 * @return The offset of the gradient at the point; may lie outside [0, 1]
	 */
	double pointToOffset( Gradient inGradient, Rectangle inBounds, Point inPoint );

	/**
	 * Fills inMarkers with one shape for each stop, marking where it lies, and inSwatches with the
	 * point where the stop's colour swatch goes, or null for a stop that has none.
	 */
	void synchronizeStopMarkers( Gradient inGradient, Rectangle inBounds, List<Shape> inMarkers, double inLineWidth, List<Point2D> inSwatches );

	/**
	 * @return A shape marking where a stop added at the point would lie
	 */
	Shape createInsertionMarker( Gradient inGradient, Rectangle inBounds, Point inPoint );
}
