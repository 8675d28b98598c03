// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.geom.Point2D;

/**
 * Maps between data and the chart area's pixels for the last drawing. This stand-in draws no
 * data, so nothing is found at any pixel and no data has a place.
 */
public class Mapping
{
	/** What lies at (x, y), or null. */
	public JCData3dIndex pick( final int x, final int y )
	{
		return null;
	}

	/** Where the data at index lies, or null. */
	public Point2D unpick( final JCData3dIndex index )
	{
		return null;
	}
}
