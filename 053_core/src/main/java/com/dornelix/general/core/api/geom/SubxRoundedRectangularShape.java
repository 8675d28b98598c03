package com.dornelix.general.core.api.geom;

import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle with rounded corners, transformed by an optional transform. The corner arc is the
 * arc ratio times the shorter side.
 */
public class SubxRoundedRectangularShape extends SubxRectangularShape
{
	private static final double cDefaultArcRatio = 0.25;

	public SubxRoundedRectangularShape( final SubxRectangle inBounds, final AffineTransform inTransform )
	{
		this( inBounds, inTransform, cDefaultArcRatio );
	}

	public SubxRoundedRectangularShape( final SubxRectangle inBounds, final AffineTransform inTransform, final double inArcRatio )
	{
		super( new RoundRectangle2D.Double( inBounds.x, inBounds.y, inBounds.width, inBounds.height,
				inArcRatio * Math.min( inBounds.width, inBounds.height ), inArcRatio * Math.min( inBounds.width, inBounds.height ) ),
				inTransform );
	}

	public static double getDefaultArcRatio()
	{
		return cDefaultArcRatio;
	}
}
