package com.dornelix.general.core.iapi.geom;

import com.dornelix.general.core.api.Position;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * The outline of a rectangle without the line of one side, for drawing.
 */
public class MissingSideRectangle extends Path2D.Double
{
	private static final long serialVersionUID = 1L;

	public MissingSideRectangle( final Rectangle2D inRect, final Position inMissingSide )
	{
		double[][] corners = { { inRect.getMinX(), inRect.getMinY() }, { inRect.getMaxX(), inRect.getMinY() },
				{ inRect.getMaxX(), inRect.getMaxY() }, { inRect.getMinX(), inRect.getMaxY() } };
		// sides in drawing order: TOP (0-1), RIGHT (1-2), BOTTOM (2-3), LEFT (3-0); start after the missing one
		int start;
		switch( inMissingSide )
		{
			case TOP:
				start = 1;
				break;
			case RIGHT:
				start = 2;
				break;
			case BOTTOM:
				start = 3;
				break;
			default:
				start = 0;
		}
		moveTo( corners[start][0], corners[start][1] );
		for( int i = 1; i < 4; i++ )
			lineTo( corners[( start + i ) % 4][0], corners[( start + i ) % 4][1] );
	}
}
