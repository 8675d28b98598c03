package com.dornelix.general.core.api.geom;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle whose two corners on one side are rounded and the others square.
 */
public class HalfRoundedRect extends Path2D.Double
{
	private static final long serialVersionUID = 1L;

	/** The side whose corners are rounded */
	public enum Side
	{
		TOP, BOTTOM, LEFT, RIGHT
	}

	public HalfRoundedRect( final double inX, final double inY, final double inWidth, final double inHeight, final double inArc, final Side inSide )
	{
		Area area = new Area( new RoundRectangle2D.Double( inX, inY, inWidth, inHeight, inArc, inArc ) );
		// the square half covers the corners of the opposite side
		double hw = inWidth / 2, hh = inHeight / 2;
		switch( inSide )
		{
			case TOP:
				area.add( new Area( new Rectangle2D.Double( inX, inY + hh, inWidth, hh ) ) );
				break;
			case BOTTOM:
				area.add( new Area( new Rectangle2D.Double( inX, inY, inWidth, hh ) ) );
				break;
			case LEFT:
				area.add( new Area( new Rectangle2D.Double( inX + hw, inY, hw, inHeight ) ) );
				break;
			default:
				area.add( new Area( new Rectangle2D.Double( inX, inY, hw, inHeight ) ) );
		}
		append( area, false );
	}
}
