package com.dornelix.general.core.api.geom;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A square standing on a corner, around a centre.
 */
public class SubxDiamond extends SubxShape
{
	/**
	 * @param inRadius distance from the centre to each corner
	 */
	public SubxDiamond( final Point2D inCenter, final double inRadius )
	{
		super( diamond( inCenter.getX(), inCenter.getY(), inRadius ) );
	}

	private static Path2D diamond( final double inX, final double inY, final double inRadius )
	{
		Path2D.Double p = new Path2D.Double();
		p.moveTo( inX, inY - inRadius );
		p.lineTo( inX + inRadius, inY );
		p.lineTo( inX, inY + inRadius );
		p.lineTo( inX - inRadius, inY );
		p.closePath();
		return p;
	}
}
