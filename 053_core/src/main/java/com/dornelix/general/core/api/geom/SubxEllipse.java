/*
 * Builds an ellipse from a bounding box, a rectangle or a centre and diameter, and hands the
 * superclass that ellipse with the optional transform applied.
 */
package com.dornelix.general.core.api.geom;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * An ellipse, transformed by an optional transform.
 */
public class SubxEllipse extends SubxShape
{
	public SubxEllipse( final double inX, final double inY, final double inWidth, final double inHeight, final AffineTransform inTransform )
	{
		super( transformed( new Ellipse2D.Double( inX, inY, inWidth, inHeight ), inTransform ) );
	}

	public SubxEllipse( final SubxRectangle inBounds, final AffineTransform inTransform )
	{
		this( inBounds.x, inBounds.y, inBounds.width, inBounds.height, inTransform );
	}

	/**
	 * A circle of the diameter around the centre.
	 */
	public SubxEllipse( final Point2D inCenter, final double inDiameter, final AffineTransform inTransform )
	{
		// The box starts half a diameter left of and above the centre: centre (10, 20) with
		// diameter 4 gives box (8, 18, 4, 4).
		this( inCenter.getX() - inDiameter / 2, inCenter.getY() - inDiameter / 2, inDiameter, inDiameter, inTransform );
	}
}
