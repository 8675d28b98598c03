package com.dornelix.general.ui.iapi;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * The coordinate systems work just like Swing alternate coordinate systems.
 * getParentBounds will return coordinates in the Parent's coordinate system.
 * transformToParent converts coordinates in the Child's coordinate system to
 * those in the Parent's coordinate system. transformFromParent converts
 * coordinates in the Parent's coordinate system to those in the Child's
 * coordinate system.
 *
 */
public interface ITransformedComponent {
	Rectangle getParentBounds(Rectangle destination);
	
	Point2D transformToParent(Point2D destination);

	Point2D transformFromParent(Point2D destination);

	/**
	 * Scale between the child's and the parent's coordinate systems described above.
	 */
	double getScale();
}
