package com.dornelix.general.core.api.geom;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * A rectangle, transformed by an optional transform.
 */
public class SubxRectangularShape extends SubxShape
{
	/**
	 * @param inTransform may be null for none
	 */
	public SubxRectangularShape( final SubxRectangle inBounds, final AffineTransform inTransform )
	{
		this( (Shape) new SubxRectangle( inBounds ), inTransform );
	}

	protected SubxRectangularShape( final Shape inShape, final AffineTransform inTransform )
	{
		super( transformed( inShape, inTransform ) );
	}
}
